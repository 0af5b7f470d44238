// Stand-in host: the Java agent that weaves the mod's mixins with the real Mixin library, as Forge's launcher does in the game.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    /** Each failure to weave a class, which the JVM would otherwise swallow. */
    public static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    /** The mixins applied to each woven class. */
    public static final Map<String, TreeSet<String>> APPLIED = new ConcurrentHashMap<>();

    private MixinAgent() {
    }

    /** The argument names the mixin configs, separated by commas. */
    public static void premain(String configs, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : configs.split(",")) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // A single-player game runs both sides.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] woven = transformer.transformClassBytes(className, className, bytes);
                    if (woven == bytes) {
                        // Untouched: no mixin targets it.
                        return null;
                    }
                    TreeSet<String> mixins = mergedMixins(woven);
                    if (!mixins.isEmpty()) {
                        APPLIED.put(className, mixins);
                        System.err.println("[mixin-host] woven " + className + " with " + mixins);
                    }
                    return woven;
                } catch (Throwable e) {
                    FAILURES.add(className + ": " + e);
                    System.err.println("[mixin-host] FAILED to weave " + className);
                    e.printStackTrace();
                    // Returning null lets the class load unwoven and the run go on, with the error
                    // kept in FAILURES; under Forge's launcher a mixin that fails to apply stops
                    // the game instead.
                    return null;
                }
            }
        });
    }

    /** The mixins whose methods stand in the woven class, as their @MixinMerged annotations name them. */
    private static TreeSet<String> mergedMixins(byte[] woven) {
        ClassNode node = new ClassNode();
        new ClassReader(woven).accept(node, ClassReader.SKIP_CODE);
        TreeSet<String> mixins = new TreeSet<>();
        for (MethodNode method : node.methods) {
            for (List<AnnotationNode> annotations : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
                for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
                    if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                        mixins.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
                    }
                }
            }
        }
        return mixins;
    }
}
