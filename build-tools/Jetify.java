// Rewrites an AAR built for the old support library to AndroidX (run by the Java source launcher).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TransformationResult;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        // Builds the processor from the default configuration bundled with the Jetifier library;
        // the boolean flags and the trailing null are passed unchanged.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        // The first argument is the input AAR and the second is the output path; with fewer than
        // two arguments this throws before anything is written.
        File in = new File(args[0]), out = new File(args[1]);
        // Creates the output's parent directories so the processor can write the rewritten archive
        // there.
        out.getParentFile().mkdirs();
        TransformationResult result = processor.transform2(Set.of(new FileMapping(in, out)), true, false);
        System.out.println("jetified " + in.getName() + " (modified libs: " + result.getNumberOfLibsModified() + ")");
    }
}
