// Stand-in loader: the class loader of one install. The game's, Fabric's, Mod Menu's and the mod's classes
// are loaded child-first, so each install has its own copies and its own static state, and in an install
// with the mod they pass through Mixin's transformer; the launcher's package, the libraries, the JDK and
// the mixin packages' classes come from the parent.
package stub.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

final class InstallClassLoader extends ClassLoader {
    private static final String[] INSTALL_PACKAGES = {
            "net.minecraft.", "com.mojang.", "net.fabricmc.api.", "net.fabricmc.loader.api.", "net.fabricmc.fabric.",
            "com.terraformersmc.", "dev.dradavio.", "stub.game."};

    static {
        registerAsParallelCapable();
    }

    private final boolean transform;

    InstallClassLoader(ClassLoader parent, boolean transform) {
        super("install", parent);
        this.transform = transform;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isInstallClass(name) || MixinHost.inMixinPackage(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transform ? MixinHost.transform(name, classBytes(name)) : classBytes(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static boolean isInstallClass(String name) {
        for (String prefix : INSTALL_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
