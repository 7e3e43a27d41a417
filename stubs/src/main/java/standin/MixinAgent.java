// The start's mixin agent (-javaagent:stubs.jar=<loader>): bootstraps the real Mixin and MixinExtras over the
// class path, as the loaders do, with the mixin configs named in that loader's metadata.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.ReEntranceLock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Installs a class-file transformer that, on the first class it may change, boots Mixin and
 * MixinExtras with the configs listed in the chosen loader's metadata, then passes every other
 * class's bytes through Mixin's transformer. Service and Properties are the Mixin service and
 * global-property service it runs on, backed by the system class loader and a plain map.
 */
public final class MixinAgent {
    /** The loader this JVM was started for: "fabric" or "neoforge". */
    public static String loader = "fabric";
    private static IMixinTransformerFactory factory;
    private static IMixinTransformer transformer;
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation inst) throws Exception {
        loader = args == null || args.isBlank() ? "fabric" : args.trim();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader cl, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (cl == null || name == null || redefined != null || TRANSFORMING.get() || skipped(name)) return null;
                TRANSFORMING.set(true);
                try {
                    // Mixin starts with the first class it may change, so the launcher can set the side before.
                    if (transformer == null) init();
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[mixin] failed to transform " + name + ": " + t);
                    t.printStackTrace();
                    throw t;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
    }

    private static synchronized void init() {
        if (transformer != null) return;
        try {
            MixinBootstrap.init();
            IMixinTransformer created = factory.createTransformer();
            MixinExtrasBootstrap.init();
            for (String config : configs(loader)) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = created;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Mixin did not start", e);
        }
    }

    private static boolean skipped(String name) {
        return name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")
                || name.startsWith("org/spongepowered/") || name.startsWith("com/llamalad7/")
                || name.startsWith("org/objectweb/") || name.startsWith("standin/")
                // Libraries Mixin itself loads as it starts.
                || name.startsWith("com/google/") || name.startsWith("org/slf4j/") || name.startsWith("org/apache/logging/");
    }

    /** The mixin config names in the loader's metadata on the class path. */
    static List<String> configs(String loader) throws IOException {
        List<String> configs = new ArrayList<>();
        boolean fabric = loader.equals("fabric");
        var files = ClassLoader.getSystemClassLoader()
                .getResources(fabric ? "fabric.mod.json" : "META-INF/neoforge.mods.toml");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (fabric) {
                    var mixins = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("mixins");
                    if (mixins == null) continue;
                    for (JsonElement e : mixins) {
                        // An object entry gives only its config name here; any environment key is
                        // ignored, so the config applies on both sides, unlike Fabric Loader,
                        // which applies an entry marked client or server only on that side.
                        configs.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("config").getAsString());
                    }
                } else {
                    // Only a double-quoted config key directly following a [[mixins]] header is
                    // found by this pattern, whereas NeoForge reads neoforge.mods.toml with a full
                    // TOML parser.
                    Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(text);
                    while (m.find()) configs.add(m.group(1));
                }
            }
        }
        return configs;
    }

    /** Mixin's service over the system class loader. */
    public static final class Service implements IMixinService, IClassProvider, IClassBytecodeProvider {
        private final ReEntranceLock lock = new ReEntranceLock(1);

        @Override public String getName() { return "Retro64 Plus start (" + loader + ")"; }
        @Override public boolean isValid() { return true; }
        @Override public void prepare() {}
        @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
        @Override public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory f) factory = f;
        }
        @Override public void init() {}
        @Override public void beginPhase() {}
        @Override public void checkEnv(Object bootSource) {}
        @Override public ReEntranceLock getReEntranceLock() { return lock; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() {
            return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
        }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
        @Override public InputStream getResourceAsStream(String name) {
            return ClassLoader.getSystemResourceAsStream(name);
        }
        /** The launcher sets standin.side before any game class loads. */
        @Override public String getSideName() {
            return System.getProperty("standin.side", "client").toUpperCase(Locale.ROOT);
        }
        @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() {
            return MixinEnvironment.CompatibilityLevel.JAVA_8;
        }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
            return MixinEnvironment.CompatibilityLevel.JAVA_25;
        }
        @Override public ILogger getLogger(String name) { return new LoggerAdapterJava(name); }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException {
            return Class.forName(name, false, ClassLoader.getSystemClassLoader());
        }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
            return Class.forName(name, init, ClassLoader.getSystemClassLoader());
        }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
            return findClass(name, init);
        }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true, 0);
        }
        @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }
        @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags)
                throws ClassNotFoundException, IOException {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(key);
            return value != null ? value.toString() : defaultValue;
        }
    }
}
