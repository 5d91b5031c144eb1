package app.bluetooth;

import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the SDK's native library (libnb.so) and describes the Java entry points that the native
 * layer calls back.
 */
public final class NativeLoader {

    private static final String logTag = SdkLogger.tagOf(NativeLoader.class);

    /** Whether libnb.so is loaded; the SDK's calls fail with an error while it is not. */
    public static volatile boolean loaded = false;

    private NativeLoader() {
    }

    /**
     * Loads libnb.so from the library path. A missing library is logged and leaves {@link #loaded}
     * false; the context may be null.
     */
    public static synchronized void loadNative(Context context) {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("nb");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            SdkLogger.LOG.beginEntry(logTag)
                    .appendString(context == null ? "" : context.getPackageName())
                    .appendThrowable(e).flush();
        }
    }

    /**
     * Describes a class's public static methods for the native layer: the class, then each
     * method's name and JNI signature, in the order of their names.
     */
    public static Object[] describeMethods(Class<?> type) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : type.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                methods.add(method);
            }
        }
        methods.sort(Comparator.comparing(Method::getName));
        List<Object> description = new ArrayList<Object>();
        description.add(type);
        for (Method method : methods) {
            StringBuilder signature = new StringBuilder("(");
            for (Class<?> parameter : method.getParameterTypes()) {
                signature.append(jniName(parameter));
            }
            signature.append(')').append(jniName(method.getReturnType()));
            description.add(method.getName());
            description.add(signature.toString());
        }
        return description.toArray();
    }

    private static String jniName(Class<?> type) {
        if (type.isArray()) {
            return "[" + jniName(type.getComponentType());
        }
        if (!type.isPrimitive()) {
            return "L" + type.getName().replace('.', '/') + ";";
        }
        int index = Arrays.asList(int.class, long.class, boolean.class, byte.class, char.class,
                short.class, float.class, double.class, void.class).indexOf(type);
        return String.valueOf("IJZBCSFDV".charAt(index));
    }
}
