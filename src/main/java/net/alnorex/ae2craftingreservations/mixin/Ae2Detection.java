package net.alnorex.ae2craftingreservations.mixin;

import java.io.InputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Detects once, at class load, which method shapes the installed AE2's CraftConfirmMenu declares.
 * It reads the class bytecode with ASM through this class's own classloader, without loading the
 * class itself.
 */
public final class Ae2Detection {

    private static final String CRAFT_CONFIRM_MENU = "appeng/menu/me/crafting/CraftConfirmMenu";
    /**
     * JVM descriptor: (AEKey, long, CalculationStrategy) returning boolean.
     */
    private static final String PLAN_JOB_LONG_DESC = "(Lappeng/api/stacks/AEKey;JLappeng/api/networking/crafting/CalculationStrategy;)Z";

    /** Whether CraftConfirmMenu declares planJob(AEKey, long, CalculationStrategy). */
    public static final boolean PLAN_JOB_LONG = declaresMethod("planJob", PLAN_JOB_LONG_DESC);

    /** Whether CraftConfirmMenu declares startJob(boolean). */
    public static final boolean START_JOB_FOLLOWING = declaresMethod("startJob", "(Z)V");

    private Ae2Detection() {}

    private static boolean declaresMethod(String name, String descriptor) {
        ClassNode node = new ClassNode();
        // Reading the bytes as a resource keeps CraftConfirmMenu itself unloaded during detection.
        try (InputStream in = Ae2Detection.class.getClassLoader().getResourceAsStream(CRAFT_CONFIRM_MENU + ".class")) {
            // A missing class file counts as not declaring the method.
            if (in == null) {
                return false;
            }
            new ClassReader(in).accept(node, 0);
        } catch (Throwable e) {
            Plugin.LOGGER.warn("Could not read {} while detecting {}{}", CRAFT_CONFIRM_MENU, name, descriptor, e);
            return false;
        }
        for (MethodNode method : node.methods) {
            // Name and descriptor must both match, so an overload with other parameter types does
            // not count.
            if (name.equals(method.name) && descriptor.equals(method.desc)) {
                return true;
            }
        }
        return false;
    }
}
