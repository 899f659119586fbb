import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start on the Robolectric host: launches the manifest's launcher activity, then
 * does the engine's part from the script file given by -Dscript, one line at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        apiserver.ApiServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("started " + launcher.getName());
        String script = System.getProperty("script", "");
        if (script.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("wait")) {
                long end = System.currentTimeMillis() + Long.parseLong(rest.trim());
                do {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                } while (System.currentTimeMillis() < end);
            } else if (words[0].equals("call")) {
                System.out.println("> " + line + " = " + call(activity, rest.isEmpty() ? new String[0] : rest.split(" ")));
            } else {
                System.out.println("> " + line + " = " + ((com.jalsatix.Activity) activity).processPlatformExtension(words[0], rest));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object call(Activity activity, String[] words) throws Exception {
        for (Method method : activity.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == long.class ? Long.valueOf(word)
                        : types[i] == boolean.class ? Boolean.valueOf(word)
                        : word.equals("null") ? null : word;
            }
            return method.invoke(activity, args);
        }
        throw new NoSuchMethodException(words[0]);
    }
}
