/*
 * Packages the manifest and resources with aapt, then checks that the package's id and versions
 * match BuildConfig and that every field in R names a resource in the package. The helper run
 * executes one command and fails the test if it exits nonzero; otherwise it returns the command's
 * merged output.
 */
package galmemex.ld;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class PackagedAppTest {
  private static String run(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Reads all output before waitFor, so a full pipe cannot stall the child process.
    String out = new String(process.getInputStream().readAllBytes());
    // Passing the output as the message shows aapt's error when the test fails.
    assertTrue(out, process.waitFor() == 0);
    return out;
  }

  @Test
  public void packagedAppHoldsWhatBuildConfigAndRName() throws Exception {
    run("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "target/ld.ap_");
    String badging = run("aapt", "dump", "badging", "target/ld.ap_");
    assertTrue(badging, badging.startsWith("package: name='" + BuildConfig.APPLICATION_ID
        + "' versionCode='" + BuildConfig.VERSION_CODE
        + "' versionName='" + BuildConfig.VERSION_NAME + "'"));
    // R writes a dot in a resource name as '_'
    String resources = run("aapt", "dump", "resources", "target/ld.ap_").replace('.', '_');
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // The colons on both sides mark the whole name, so a field "string/app" cannot match
        // inside ":string/app_name:".
        String name = ":" + type.getSimpleName() + "/" + field.getName() + ":";
        assertTrue(name, resources.contains(name));
      }
    }
  }
}
