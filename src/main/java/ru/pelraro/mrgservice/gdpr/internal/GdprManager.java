/*
 * Holds an int kind and two untyped slots, first and second, which each method casts to the types
 * it needs. As an androidx.sqlite query, a() returns first as the SQL text and b() binds the
 * Object[] held in second. computeErrorCorrection treats first as a ZXing Reed-Solomon field and
 * second as a growing list of generator polynomials. zza() reads kind to choose between merging an
 * asset pack Bundle into a session store and picking the newest session per pack. No method checks
 * that the slots hold what it expects, so each constructor must be paired with the method that
 * reads its slots.
 */
package ru.pelraro.mrgservice.gdpr.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.r;
import com.google.android.play.core.assetpacks.a1;
import com.google.android.play.core.assetpacks.b1;
import com.google.android.play.core.assetpacks.h1;
import com.google.android.play.core.assetpacks.v0;
import com.google.android.play.core.assetpacks.w0;
import com.google.android.play.core.assetpacks.x0;
import com.google.android.play.core.assetpacks.y0;
import com.google.android.play.core.assetpacks.z0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class GdprManager implements androidx.sqlite.db.d, a1 {

    public static volatile GdprManager instance;

    /**
     * Set by every constructor but read only by zza(). There, 4 selects the Bundle-merge branch
     * and every other value selects the pack lookup.
     */
    public int kind;
    public Object first;
    public Object second;

    /**
     * Leaves kind unchanged. After this, a() returns null and b() binds nothing.
     */
    public final void clear() {
        this.second = null;
        this.first = null;
    }

    @Override // androidx.sqlite.db.d
    public final String a() {
        // Works only when first holds a String, as the String constructor sets. After the Context
        // or ZXing constructors, the cast throws ClassCastException.
        return (String) this.first;
    }

    @Override // androidx.sqlite.db.d
    public final void b(androidx.sqlite.db.c program) {
        // A null array binds nothing. Parameters are numbered from 1, so args[0] is bound at index
        // 1.
        Object[] args = (Object[]) this.second;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                int index = i + 1;
                // Float is widened to double, and Long, Integer, Short and Byte all go through the
                // same long binder. So a Short 7 and a Long 7 bind identically.
                if (arg == null) {
                    ((androidx.sqlite.db.framework.d) program).e(index);
                } else if (arg instanceof byte[]) {
                    ((androidx.sqlite.db.framework.d) program).a(index, (byte[]) arg);
                } else if (arg instanceof Float) {
                    ((androidx.sqlite.db.framework.d) program).b(index, ((Float) arg).doubleValue());
                } else if (arg instanceof Double) {
                    ((androidx.sqlite.db.framework.d) program).b(index, ((Double) arg).doubleValue());
                } else if (arg instanceof Long) {
                    ((androidx.sqlite.db.framework.d) program).d(index, ((Long) arg).longValue());
                } else if (arg instanceof Integer) {
                    ((androidx.sqlite.db.framework.d) program).d(index, ((Integer) arg).intValue());
                } else if (arg instanceof Short) {
                    ((androidx.sqlite.db.framework.d) program).d(index, ((Short) arg).shortValue());
                } else if (arg instanceof Byte) {
                    ((androidx.sqlite.db.framework.d) program).d(index, ((Byte) arg).byteValue());
                } else if (arg instanceof String) {
                    ((androidx.sqlite.db.framework.d) program).B(index, (String) arg);
                } else {
                    // Boolean is the last accepted type and is bound as 1 or 0. Any other type,
                    // such as a Character, throws here, and the indexes before it stay bound.
                    if (!(arg instanceof Boolean)) {
                        throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                    }
                    ((androidx.sqlite.db.framework.d) program).d(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
                }
            }
        }
    }

    /**
     * kind 0. second holds an AgreementVersionHandler built from the same context.
     */
    public GdprManager(Context context) {
        this.kind = 0;
        this.first = context;
        this.second = new AgreementVersionHandler(context);
    }

    /**
     * kind 1 with second null, so b() binds no arguments for this SQL text.
     */
    public GdprManager(String str) {
        this.kind = 1;
        this.first = str;
        this.second = null;
    }

    /**
     * Lets a caller pick any kind and slot contents directly. zza() needs kind 4 with a b1 and a
     * Bundle, or another kind with a b1 and a List of pack names.
     */
    public GdprManager(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * kind 6. The list is seeded with the polynomial {1} as its degree-0 entry.
     * computeErrorCorrection relies on this seed because it reads the list's last element and
     * size.
     */
    public GdprManager(com.google.zxing.common.reedsolomon.a field) {
        this.kind = 6;
        this.first = field;
        ArrayList generators = new ArrayList();
        this.second = generators;
        generators.add(new com.google.zxing.common.reedsolomon.b(field, new int[]{1}));
    }

    // Appends ecBytes Reed-Solomon error correction values to the data at the start of toEncode.
    public final void computeErrorCorrection(int[] toEncode, int ecBytes) {
        com.google.zxing.common.reedsolomon.b generator;
        // Both guards are thrown at the end of the method. For example, a toEncode of length 10
        // with ecBytes 4 gives dataBytes 6: the data sits in toEncode[0..5] and the check values
        // are written to toEncode[6..9].
        if (ecBytes != 0) {
            int dataBytes = toEncode.length - ecBytes;
            if (dataBytes > 0) {
                List generators = (List) this.second;
                com.google.zxing.common.reedsolomon.a field = (com.google.zxing.common.reedsolomon.a) this.first;
                int i = 0;
                // generators.get(k) must be the degree-k generator, so the list is extended until
                // index ecBytes exists. With only the seed (size 1) and ecBytes 4, degrees 1 to 4
                // are built and the size becomes 5. Later calls reuse these entries.
                if (ecBytes >= generators.size()) {
                    com.google.zxing.common.reedsolomon.b lastGenerator = (com.google.zxing.common.reedsolomon.b) generators.get(generators.size() - 1);
                    int degree = generators.size();
                    while (degree <= ecBytes) {
                        // Each new generator is the previous one multiplied by a two-term factor.
                        // The factor's second coefficient is read from field.a at index field.f +
                        // degree - 1.
                        com.google.zxing.common.reedsolomon.b factor = new com.google.zxing.common.reedsolomon.b(field, new int[]{1, field.a[field.f + (degree - 1)]});
                        if (lastGenerator.a.equals(field)) {
                            // When c() is true for either operand, the product becomes the field's
                            // c polynomial instead of being multiplied out.
                            if (lastGenerator.c() || factor.c()) {
                                generator = lastGenerator.a.c;
                            } else {
                                int[] coefficients = lastGenerator.b;
                                int count = coefficients.length;
                                int[] factorCoefficients = factor.b;
                                int factorCount = factorCoefficients.length;
                                // Multiplying coefficient arrays of lengths count and factorCount
                                // gives count + factorCount - 1 terms; for example, 3 and 2 give
                                // 4. Each pair is combined with the field's a() and
                                // XOR-accumulated at position row + column.
                                int[] product = new int[(count + factorCount) - 1];
                                for (int row = 0; row < count; row++) {
                                    int coefficient = coefficients[row];
                                    for (int column = 0; column < factorCount; column++) {
                                        int position = row + column;
                                        product[position] = lastGenerator.a.a(coefficient, factorCoefficients[column]) ^ product[position];
                                    }
                                }
                                generator = new com.google.zxing.common.reedsolomon.b(lastGenerator.a, product);
                            }
                            lastGenerator = generator;
                            // Appending in order keeps each list index equal to its generator's
                            // degree.
                            generators.add(lastGenerator);
                            degree++;
                        } else {
                            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                        }
                    }
                }
                // A copy of the data coefficients is taken, so toEncode changes only when the
                // result is written back at the end.
                com.google.zxing.common.reedsolomon.b divisor = (com.google.zxing.common.reedsolomon.b) generators.get(ecBytes);
                int[] infoCoefficients = new int[dataBytes];
                System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
                // The data polynomial is transformed with d(ecBytes, 1) before division. The
                // remainder after dividing by the degree-ecBytes generator becomes the check
                // values.
                com.google.zxing.common.reedsolomon.b info = new com.google.zxing.common.reedsolomon.b(field, infoCoefficients).d(ecBytes, 1);
                if (info.a.equals(divisor.a)) {
                    if (divisor.c()) {
                        throw new IllegalArgumentException("Divide by 0");
                    }
                    com.google.zxing.common.reedsolomon.b quotient = info.a.c;
                    // The divisor's top coefficient. If it is zero, the method throws
                    // ArithmeticException further down instead of dividing.
                    int leadingCoefficient = divisor.b(divisor.b.length - 1);
                    com.google.zxing.common.reedsolomon.a infoField = info.a;
                    infoField.getClass();
                    if (leadingCoefficient != 0) {
                        // Computed once outside the loop because the divisor does not change
                        // during the division.
                        int inverse = infoField.a[(infoField.d - infoField.b[leadingCoefficient]) - 1];
                        com.google.zxing.common.reedsolomon.b remainder = info;
                        while (true) {
                            int remainderDegree = remainder.b.length - 1;
                            int divisorDegree = divisor.b.length - 1;
                            // Each pass cancels the remainder's top term, so its length shrinks.
                            // The loop stops once the remainder is shorter than the divisor, or
                            // when c() reports true.
                            if (remainderDegree < divisorDegree || remainder.c()) {
                                break;
                            }
                            int degreeDifference = remainderDegree - divisorDegree;
                            // The multiplier for this pass, taken from the remainder's current top
                            // coefficient. The divisor is shifted by degreeDifference and scaled
                            // by it, then folded into the remainder.
                            int scale = info.a.a(remainder.b(remainderDegree), inverse);
                            com.google.zxing.common.reedsolomon.b term = divisor.d(degreeDifference, scale);
                            com.google.zxing.common.reedsolomon.a termField = info.a;
                            termField.getClass();
                            // The loop guard keeps degreeDifference at zero or above, because it
                            // stops as soon as remainderDegree drops below divisorDegree.
                            if (degreeDifference >= 0) {
                                com.google.zxing.common.reedsolomon.b monomial = termField.c;
                                // When scale is 0, the quotient gains the field's c polynomial
                                // instead of a new monomial.
                                if (scale != 0) {
                                    int[] monomialCoefficients = new int[degreeDifference + 1];
                                    monomialCoefficients[0] = scale;
                                    monomial = new com.google.zxing.common.reedsolomon.b(termField, monomialCoefficients);
                                }
                                quotient = quotient.a(monomial);
                            } else {
                                throw new IllegalArgumentException();
                            }
                            remainder = remainder.a(term);
                        }
                        com.google.zxing.common.reedsolomon.b[] division = {quotient, remainder};
                        int[] remainderCoefficients = division[1].b;
                        // The remainder can have fewer than ecBytes coefficients, so the leading
                        // check slots are zero-filled. For example, with ecBytes 4 and a remainder
                        // of length 3, toEncode[6] becomes 0 and the remainder fills
                        // toEncode[7..9].
                        int zeroCount = ecBytes - remainderCoefficients.length;
                        while (i < zeroCount) {
                            toEncode[dataBytes + i] = 0;
                            i++;
                        }
                        System.arraycopy(remainderCoefficients, 0, toEncode, dataBytes + zeroCount, remainderCoefficients.length);
                        return;
                    }
                    throw new ArithmeticException();
                }
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            throw new IllegalArgumentException("No data bytes provided");
        }
        throw new IllegalArgumentException("No error correction bytes");
    }

    @Override // com.google.android.play.core.assetpacks.a1
    public final Object zza() {
        switch (this.kind) {
            case 4:
                b1 sessionStore = (b1) this.first;
                Bundle bundle = (Bundle) this.second;
                // A Bundle without a nonzero session_id returns FALSE and changes nothing in the
                // store.
                int sessionId = bundle.getInt("session_id");
                if (sessionId == 0) {
                    return Boolean.FALSE;
                }
                // Sessions are keyed by id in sessionStore.e. A known id updates the stored
                // session in place, while an unknown id builds a new session from the Bundle.
                if (sessionStore.e.containsKey(Integer.valueOf(sessionId))) {
                    y0 session = sessionStore.c(sessionId);
                    // Per-pack Bundle keys are built by w0.v from a base name and the pack name.
                    int status = bundle.getInt(w0.v("status", session.c.a));
                    // When h1.d accepts the stored state and the new status, the new status is not
                    // saved. Instead, the stored state is dispatched again.
                    if (h1.d(session.c.d, status)) {
                        b1.g.b("Found stale update for session %s with status %d.", Integer.valueOf(sessionId), Integer.valueOf(session.c.d));
                        x0 packState = session.c;
                        String packName = packState.a;
                        int state = packState.d;
                        // Stored states 4, 5 and 6 each call a different method on
                        // sessionStore.b.zza(). Any other stored state only logs.
                        if (state == 4) {
                            sessionStore.b.zza().a(sessionId, packName);
                        } else if (state == 5) {
                            sessionStore.b.zza().zzi(sessionId);
                        } else if (state == 6) {
                            sessionStore.b.zza().e(Arrays.asList(packName));
                        }
                    } else {
                        x0 packState = session.c;
                        // The new status is stored before h1.e checks it.
                        packState.d = status;
                        // When h1.e accepts the status, a task wrapping the session id is handed
                        // to sessionStore.d and sessionStore.c is told the pack name. Otherwise,
                        // chunk progress is read from the Bundle.
                        if (h1.e(status)) {
                            sessionStore.d(new r(sessionStore, sessionId));
                            sessionStore.c.a(session.c.a);
                        } else {
                            // For each slice, chunk i is marked true when the Bundle's i-th intent
                            // exists and carries data. Chunks are never reset to false here.
                            for (z0 slice : packState.f) {
                                ArrayList chunkIntents = bundle.getParcelableArrayList(w0.w("chunk_intents", session.c.a, slice.a));
                                if (chunkIntents != null) {
                                    for (int chunkIndex = 0; chunkIndex < chunkIntents.size(); chunkIndex++) {
                                        if (chunkIntents.get(chunkIndex) != null && ((Intent) chunkIntents.get(chunkIndex)).getData() != null) {
                                            slice.d.get(chunkIndex).a = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    String packName = b1.e(bundle);
                    long packVersion = bundle.getLong(w0.v("pack_version", packName));
                    String versionTag = bundle.getString(w0.v("pack_version_tag", packName), "");
                    int status = bundle.getInt(w0.v("status", packName));
                    long totalBytes = bundle.getLong(w0.v("total_bytes_to_download", packName));
                    List<String> sliceIds = bundle.getStringArrayList(w0.v("slice_ids", packName));
                    // A missing slice list or a missing intent list is treated as empty. This
                    // yields a session with no slices, or a slice with no chunks.
                    if (sliceIds == null) {
                        sliceIds = Collections.emptyList();
                    }
                    ArrayList slices = new ArrayList();
                    for (String sliceId : sliceIds) {
                        List<Intent> chunkIntents = bundle.getParcelableArrayList(w0.w("chunk_intents", packName, sliceId));
                        ArrayList chunks = new ArrayList();
                        if (chunkIntents == null) {
                            chunkIntents = Collections.emptyList();
                        }
                        for (Intent intent : chunkIntents) {
                            // Each chunk records only whether its intent was present.
                            chunks.add(new v0(intent != null));
                        }
                        String hash = bundle.getString(w0.w("uncompressed_hash_sha256", packName, sliceId));
                        long uncompressedSize = bundle.getLong(w0.w("uncompressed_size", packName, sliceId));
                        int patchFormat = bundle.getInt(w0.w("patch_format", packName, sliceId), 0);
                        z0 slice;
                        // A nonzero patch_format makes the compression format 0. Otherwise
                        // compression_format is read, defaulting to 0, and the patch format is 0.
                        if (patchFormat != 0) {
                            slice = new z0(sliceId, hash, uncompressedSize, chunks, 0, patchFormat);
                        } else {
                            slice = new z0(sliceId, hash, uncompressedSize, chunks, bundle.getInt(w0.w("compression_format", packName, sliceId), 0), 0);
                        }
                        slices.add(slice);
                    }
                    // The new session also takes app_version_code from the Bundle. It replaces any
                    // entry with the same id, although none exists on this path.
                    sessionStore.e.put(Integer.valueOf(sessionId), new y0(sessionId, bundle.getInt("app_version_code"), new x0(packName, packVersion, status, totalBytes, slices, versionTag)));
                }
                // Returned for both updated and newly added sessions.
                return Boolean.TRUE;
            // Every kind other than 4 arrives here, so first must be a b1 and second a List of
            // pack names.
            default:
                b1 store = (b1) this.first;
                List packNames = (List) this.second;
                HashMap latestSessions = new HashMap();
                for (y0 session : (Collection<y0>) store.e.values()) {
                    String packName = session.c.a;
                    if (packNames.contains(packName)) {
                        y0 existing = (y0) latestSessions.get(packName);
                        // Starting from -1 with a strict comparison keeps the first session seen
                        // when a values tie. For example, sessions with a 3 and 7 for one pack
                        // leave the 7 session in the map. Packs with no session are absent from
                        // the result.
                        if ((existing == null ? -1 : existing.a) < session.a) {
                            latestSessions.put(packName, session);
                        }
                    }
                }
                return latestSessions;
        }
    }

    /**
     * kind 2 with both slots null, so every method that casts a slot receives null.
     */
    public GdprManager() {
        this.kind = 2;
    }
}
