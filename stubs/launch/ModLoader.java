/*
 * Stand-in for Forge's mod loader: as the system class loader it defines the build's own classes,
 * woven by the real Mixin library; main constructs the @Mod class named.
 */
package launch;

import java.io.*;
import java.net.URL;
import java.util.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Defines each class whose bytes are a file on the parent's class path, outside the launch
 * package, after passing them through a Mixin transformer made on the first such load, and leaves
 * all other classes to the parent. Service answers Mixin's queries for classes, bytes and
 * properties from the system class loader and a map.
 */
public class ModLoader extends ClassLoader {
    private IMixinTransformer transformer;

    public ModLoader(ClassLoader parent) {
        super(parent);
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Class.forName(args[0], true, getSystemClassLoader()).getConstructor().newInstance();
    }

    /** Library jars and this loader's own classes stay with the parent. */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            URL url = getParent().getResource(name.replace('.', '/') + ".class");
            if (url == null || !"file".equals(url.getProtocol()) || name.startsWith("launch.")) {
                return super.loadClass(name, resolve);
            }
            if (transformer == null) {
                startMixin();
            }
            try (InputStream in = url.openStream()) {
                byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    /** Before the first class is defined; Mixin applies only the configs of its current phase. */
    private void startMixin() {
        MixinBootstrap.init();
        Mixins.addConfiguration("compat.mixins.json");
        transformer = ((Service) MixinService.getService()).start();
    }

    /** Mixin's side of the loader: classes, class bytes and global properties. */
    public static class Service extends MixinServiceAbstract
            implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
        private final Map<IPropertyKey, Object> properties = new HashMap<>();
        private IConsumer<Phase> phases;

        private record Key(String name) implements IPropertyKey {}

        @Override
        public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
            phases = phaseConsumer;
        }

        /** Takes Mixin to the DEFAULT phase, whose configs it applies, for its transformer. */
        private IMixinTransformer start() {
            phases.accept(Phase.DEFAULT);
            return getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        @Override public String getName() { return "ModLoader"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return getSystemResourceAsStream(name); }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, getSystemClassLoader()); }

        @Override public ClassNode getClassNode(String name) throws IOException { return getClassNode(name, true, 0); }
        @Override public ClassNode getClassNode(String name, boolean transform) throws IOException { return getClassNode(name, transform, 0); }

        /** The bytes on the class path; ASM throws "Class not found" where there are none. */
        @Override
        public ClassNode getClassNode(String name, boolean transform, int readerFlags) throws IOException {
            // The transform argument is ignored in this stub, so these are always the
            // untransformed bytes, unlike Mixin's own services, which pass the bytes through the
            // platform's other transformers when it is true.
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, readerFlags);
                return node;
            }
        }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
        @Override public void setProperty(IPropertyKey key, Object value) { properties.put(key, value); }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) { return Objects.toString(properties.get(key), defaultValue); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) properties.getOrDefault(key, defaultValue);
        }
    }
}
