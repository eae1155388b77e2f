// Stand-in for ModLauncher's TransformingClassLoader (the game's loader, not available here): child-first, runs Mixin.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Defines the game's and the mod's classes itself ({@link MixinLoader#isChildFirst}), from its own class path
 * first and the parent's resources second, after the Mixin transformer has run over them; all else is parent-first.
 */
final class TransformingClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    TransformingClassLoader(URL[] classPath, ClassLoader parent) {
        super("ixnovo-game", classPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!MixinLoader.isChildFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getResource(name.replace('.', '/') + ".class");
                byte[] bytes;
                if (url == null) {
                    // a class Mixin makes itself (an inner class of a mixin copied into its target)
                    bytes = MixinLoader.transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                } else {
                    try (InputStream in = url.openStream()) {
                        bytes = MixinLoader.transformer().transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** Child-first for the .class files of child-first classes, otherwise parent-first. */
    @Override
    public URL getResource(String name) {
        if (name.endsWith(".class")) {
            String className = name.substring(0, name.length() - 6).replace('/', '.');
            URL own = MixinLoader.isChildFirst(className) ? findResource(name) : null;
            if (own != null) {
                return own;
            }
        }
        return super.getResource(name);
    }
}
