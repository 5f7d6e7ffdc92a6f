import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;

/**
 * Writes the Context classes of android-all without the hidden Context.getUser(): the public SDK
 * has no such member, so in an activity the app's getUser() must mean its own top-level function.
 * The jar goes on the compile class path before android-all.
 * Usage: java -cp ASM StripHidden.java ANDROID_ALL_JAR OUT_JAR
 */
public class StripHidden {
    public static void main(String[] args) throws Exception {
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (String name : new String[]{"android/content/Context.class", "android/content/ContextWrapper.class"}) {
                ClassReader reader = new ClassReader(in.getInputStream(in.getEntry(name)));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String n, String desc, String sig, String[] ex) {
                        if (n.equals("getUser") && desc.equals("()Landroid/os/UserHandle;")) return null;
                        return super.visitMethod(access, n, desc, sig, ex);
                    }
                }, 0);
                out.putNextEntry(new ZipEntry(name));
                out.write(writer.toByteArray());
                out.closeEntry();
            }
        }
    }
}
