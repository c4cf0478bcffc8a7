/*
 * Copies a jar for use as a compile-only classpath. Every file entry under android/ is written to
 * the output jar. Each .class among them passes through ASM, which drops the
 * android.annotation.Nullable and NonNull annotations from methods, method parameters and fields
 * and copies everything else as it is. Entries outside android/ and directory entries are left out
 * of the output. The first argument is the input jar and the second is the output path.
 */
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Build step: copies android-all's classes without the framework's android.annotation.Nullable /
 * NonNull marks, for the Kotlin compiler only. The app's Kotlin was written against an SDK whose
 * framework methods (findViewById, ...) are platform types; android-all 15 marks them
 * android.annotation.Nullable, which kotlinc would enforce. Usage: AndroidCompileJar IN.jar OUT.jar
 */
public class AndroidCompileJar {
    /**
     * Matches the two annotations by their type descriptor, the form ASM passes to
     * visitAnnotation, so "Landroid/annotation/Nullable;" is compared rather than the dotted class
     * name.
     */
    static boolean isNullMark(String desc) {
        return desc.equals("Landroid/annotation/Nullable;") || desc.equals("Landroid/annotation/NonNull;");
    }

    public static void main(String[] args) throws Exception {
        try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                // Only android/ entries are kept, so for example java/ or META-INF/ entries never
                // reach the output.
                if (entry.isDirectory() || !entry.getName().startsWith("android/")) {
                    continue;
                }
                byte[] bytes;
                try (InputStream s = in.getInputStream(entry)) {
                    bytes = s.readAllBytes();
                }
                if (entry.getName().endsWith(".class")) {
                    // With flags 0, max stack, max locals and stack map frames are copied as read
                    // and not recomputed. That holds here because only annotations are removed and
                    // no bytecode changes.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, sig, ex)) {
                                @Override
                                public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                                    // Returning null instead of the delegate's visitor keeps the
                                    // annotation from reaching the ClassWriter, so it is absent
                                    // from the written class; every other annotation is forwarded
                                    // unchanged.
                                    return isNullMark(d) ? null : super.visitAnnotation(d, visible);
                                }

                                @Override
                                public AnnotationVisitor visitParameterAnnotation(int p, String d, boolean visible) {
                                    return isNullMark(d) ? null : super.visitParameterAnnotation(p, d, visible);
                                }
                            };
                        }

                        @Override
                        public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                            return new FieldVisitor(Opcodes.ASM9, super.visitField(access, name, desc, sig, value)) {
                                @Override
                                public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                                    return isNullMark(d) ? null : super.visitAnnotation(d, visible);
                                }
                            };
                        }
                    }, 0);
                    bytes = writer.toByteArray();
                }
                // The new JarEntry takes only the name, so the input entry's time, size and
                // compression settings are not carried over.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
