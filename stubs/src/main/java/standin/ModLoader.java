// Stand-in host: loads each mod as Forge does: constructs its @Mod class, loads its configs, then runs its common setup.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads every mod on the class path once, with its configs under gameDir/config. */
    public static synchronized void loadMods(Path gameDir) throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        List<Consumer<Object>> modBusListeners = new ArrayList<>();
        IEventBus modBus = new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void addListener(Consumer<T> listener) {
                modBusListeners.add((Consumer<Object>) listener);
            }
        };
        for (URL modsToml : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            URI uri = modsToml.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // Opened for another lookup.
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    constructIfMod(root, file, modBus);
                }
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs) {
            // Every registered config is read from gameDir/config at this point, whatever its
            // type, while Forge reads server configs per world.
            config.spec().load(gameDir.resolve("config").resolve(config.fileName()));
        }
        // Every listener on the mod bus takes FMLCommonSetupEvent, the only event this stand-in posts.
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBusListeners.forEach(listener -> listener.accept(setup));
        setup.work.forEach(Runnable::run);
    }

    private static void constructIfMod(Path root, Path file, IEventBus modBus) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = Files.newInputStream(file)) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
            if (annotation.desc.equals(MOD_ANNOTATION)) {
                String modId = (String) annotation.values.get(1);
                // Only the en_us language file is read, once at construction, whereas the game
                // loads the language the player picks.
                loadLanguage(root.resolve("assets/" + modId + "/lang/en_us.json"));
                ModLoadingContext.get().activeModId = modId;
                // A constructor that throws ends loadMods here, while Forge gathers mod loading
                // errors to report them together.
                Class.forName(node.name.replace('/', '.')).getConstructor(FMLJavaModLoadingContext.class)
                        .newInstance(new FMLJavaModLoadingContext(modBus));
                System.err.println("[forge] loaded mod " + modId);
            }
        }
    }

    private static void loadLanguage(Path file) throws IOException {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                Component.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
            }
        }
    }
}
