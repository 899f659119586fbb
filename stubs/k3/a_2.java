// Stand-in for Firebase Analytics' consent status enum (its obfuscated name as the code calls it).
package k3;

public enum a_2 {
    GRANTED,
    DENIED
}
