/*
 * Runs the app under Robolectric as the Java side of a Unity game, and executes scripted calls
 * against it. main runs the single test through JUnit so that the Robolectric runner builds the
 * sandbox; session prepares device state, launches the app, then hands each input line to run.
 * Parser evaluates a line while reading it: names come from the shared names map, classes from
 * load, members from field and call, and fit converts arguments. After each line, idle advances
 * the main looper and starts requested activities.
 */
package runner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's C# side. Starts the app under Robolectric as Android would (the manifest's Application, then the
 * manifest's launcher Activity through onCreate/onStart/onResume), then reads calls, one a line, from the file named
 * by -Drunner.input or from standard input, and makes each as AndroidJavaClass/AndroidJavaObject would:
 * <pre>
 *   in.mellavo.admon.unity.UnityAdmonMediation.Companion.getInstance().showInterstitial()
 *   med = in.mellavo.admon.unity.UnityAdmonMediation.Companion.getInstance()
 *   med.onAction("{\"action\":\"onPuzzleClear\"}")
 *   cb = proxy(some.package.CallbackInterface)      an AndroidJavaProxy: prints each call it gets
 *   cfg = proxy(some.package.ConfigProxy, "gameId=8", "hasConsent=true")   ... and answers these calls
 *   x = new android.content.Intent("android.intent.action.VIEW")
 *   host.pause()   host.resume()                    the launcher activity's controller
 *   wait 2000                                       lets 2 s pass (main looper and background threads)
 * </pre>
 * Names given from the start: app (the Application), activity (the launcher activity), host (its controller).
 * Each activity that the app starts is started as Android would start it, and named top (the newest).
 * Prints each return value ("= ..."), each exception ("! ...") and, through the UnityPlayer stand-in, each message
 * sent back to Unity ("to Unity: ...").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityRunner {

    /**
     * Runs this class's single test through JUnit, prints each failure's trace, and exits with 0
     * on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(UnityRunner.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Values visible to script lines: session adds app, activity and host, an assignment adds its
     * target, and startActivities rewrites top. Static, so the static helpers and every Parser
     * share it.
     */
    private static final Map<String, Object> names = new HashMap<>();

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        // a device always has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e71d04b68");
        // a device reports its memory (2 GB of 4 GB free); Robolectric's reports none
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1,048,576, so 2048L << 20 is 2 GiB and the threshold is 256
        // MiB.
        memory.availMem = 2048L << 20; memory.totalMem = 4096L << 20; memory.threshold = 256L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // as on a device, an alarm fires once the clock reaches it
        ShadowAlarmManager.setAutoSchedule(true);
        // The launch intent is built from the manifest; its component names the activity class to
        // build.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, as on a device.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("started " + launcher.getName());
        idle(0);
        names.put("app", app);
        names.put("activity", host.get());
        names.put("host", host);
        String file = System.getProperty("runner.input");
        try (Reader src = file == null || file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file);
             BufferedReader in = new BufferedReader(src)) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped; each other line is echoed
                // with "> " before it runs.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                run(line);
            }
        }
    }

    /** Runs one line: a call chain, an assignment, or "wait MS". */
    void run(String line) {
        try {
            // In "wait 2000", the number follows the four letters of "wait".
            if (line.matches("wait\\s+\\d+")) {
                idle(Long.parseLong(line.substring(4).trim()));
                return;
            }
            String target = null;
            // An identifier followed by "=" but not by "==" marks an assignment: "med = a.b()"
            // gives target med and evaluates "a.b()".
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^([A-Za-z_]\\w*)\\s*=(?!=)\\s*(.*)$").matcher(line);
            if (m.matches()) {
                target = m.group(1);
                line = m.group(2);
            }
            Parser p = new Parser(line);
            // Calls run while the line is being parsed, so their effects remain even when end()
            // rejects trailing text; nothing is assigned then.
            Object value = p.expression();
            p.end();
            // Gives the looper and any new activities a turn before the result is printed.
            idle(0);
            if (target != null) names.put(target, value);
            // VOID marks a void call, which prints nothing; a method that returns null prints "=
            // null".
            if (value != VOID) System.out.println("= " + show(value));
        } catch (Throwable e) {
            // Reflection wraps an exception thrown by the called code, so its cause is printed
            // instead.
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            System.out.println("! " + t);
            idle(0);
        }
    }

    /** Lets time pass: the main looper's clock and, in real time, the background threads. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        // Time passes in steps of at most 50 ms: "wait 120" sleeps 50, 50, then 20 ms, and after
        // each sleep advances the looper clock by the same amount so background threads and
        // delayed main-thread work stay in step.
        for (long left = millis; left > 0; left -= 50) {
            try {
                Thread.sleep(Math.min(50, left));
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(50, left), TimeUnit.MILLISECONDS);
            startActivities();
        }
        // Also reached by idle(0), so an activity started by the line is launched.
        startActivities();
    }

    /** As Android does, starts each activity that the app asked for by class; the newest is named "top". */
    static void startActivities() {
        // Drains the queue of intents the app passed to startActivity; a new activity's setup may
        // start another one, which the same loop picks up.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            try {
                // Needs an explicit component; an intent without one fails here with a
                // NullPointerException and is reported as not started.
                Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                names.put("top", Robolectric.buildActivity(c, i).setup().get());
                System.out.println("started " + c.getName());
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                System.out.println("not started: " + i + " (" + e + ")");
            }
        }
    }

    /**
     * Formats a value for printing; arrays, primitive ones included, are shown element by element
     * and recursively, so new int[]{1, 2} prints [1, 2].
     */
    static String show(Object v) {
        if (v == null) return "null";
        if (v.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) items.add(show(Array.get(v, i)));
            return items.toString();
        }
        return String.valueOf(v);
    }

    /**
     * Returned by call for void methods, and compared by identity in run.
     */
    static final Object VOID = new Object();

    /**
     * An AndroidJavaProxy: implements the interface, prints each call and answers with the value given as
     * "method=value" for that method (or "method(argument)=value" for a one-argument call), else with an empty or
 * zero value.
     */
    static Object proxy(Class<?> type, Map<String, String> answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // Object's methods are answered without printing: equality by identity, the identity
            // hash code, and proxy(<interface name>) for toString.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return "proxy(" + type.getName() + ")";
                }
            }
            System.out.println("to Unity: " + type.getSimpleName() + "." + method.getName()
                    + "(" + (args == null ? "" : String.join(", ", Arrays.stream(args).map(UnityRunner::show).toList())) + ")");
            Class<?> r = method.getReturnType();
            // A one-argument call looks for "name(argument)" first, then for "name": given
            // get(a)=1 and get=2, get("a") answers 1 and get("b") answers 2.
            String given = args != null && args.length == 1 && answers.containsKey(method.getName() + "(" + args[0] + ")")
                    ? answers.get(method.getName() + "(" + args[0] + ")") : answers.get(method.getName());
            if (r == String.class) return given == null ? "" : given;
            if (r == String[].class) return given == null ? new String[0] : given.split(",");
            if (r == boolean.class || r == Boolean.class) return Boolean.parseBoolean(given);
            // void and every object type except the number wrappers answer null.
            if (r == void.class || !r.isPrimitive() && !Number.class.isAssignableFrom(r)) return null;
            // Numbers default to "0"; every numeric type other than long, double and float, boxed
            // or not, is answered as an Integer.
            String v = given == null ? "0" : given;
            if (r == long.class || r == Long.class) return Long.parseLong(v);
            if (r == double.class || r == Double.class) return Double.parseDouble(v);
            if (r == float.class || r == Float.class) return Float.parseFloat(v);
            return Integer.parseInt(v);
        });
    }

    /** A small reader of Java-like call chains. */
    final class Parser {
        /**
         * The line being read; i is the read position, which every method below moves forward.
         */
        final String s;
        int i;

        Parser(String s) {
            this.s = s;
        }

        void end() {
            skip();
            if (i < s.length()) throw new IllegalArgumentException("unexpected '" + s.substring(i) + "'");
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        boolean eat(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        String ident() {
            skip();
            int b = i;
            while (i < s.length() && (Character.isJavaIdentifierPart(s.charAt(i)))) i++;
            if (b == i) throw new IllegalArgumentException("name expected at '" + s.substring(b) + "'");
            return s.substring(b, i);
        }

        Object expression() throws Exception {
            skip();
            Object value;
            Class<?> staticOf = null;
            // An empty remainder, as in "x =", throws here and is printed as an error.
            char c = s.charAt(i);
            if (c == '"' || c == '-' || Character.isDigit(c)) {
                value = literal();
            } else {
                String first = ident();
                if (first.equals("true") || first.equals("false")) value = Boolean.parseBoolean(first);
                else if (first.equals("null")) value = null;
                else if (first.equals("new")) value = construct();
                else if (first.equals("proxy") && peek('(')) {
                    eat('(');
                    Class<?> type = qualifiedClass();
                    Map<String, String> answers = new HashMap<>();
                    // Each answer is a string literal, split at the first "=" after its first ")",
                    // if any: "get(a=b)=c" gives key get(a=b) and value c, and "gameId=8" gives
                    // key gameId and value 8.
                    while (eat(',')) {
                        String answer = (String) literal();
                        int eq = answer.indexOf('=', Math.max(0, answer.indexOf(')')));
                        answers.put(answer.substring(0, eq), answer.substring(eq + 1));
                    }
                    if (!eat(')')) throw new IllegalArgumentException("')' expected");
                    value = proxy(type, answers);
                } else if (names.containsKey(first)) value = names.get(first);
                else {
                    // Collects a dotted path up to, but not including, a name followed by "(": for
                    // a.b.C.m() the path is a, b, C, and i goes back to ".m()" for the loop below.
                    List<String> path = new ArrayList<>(List.of(first));
                    while (peek('.')) {
                        int save = i;
                        eat('.');
                        path.add(ident());
                        if (peek('(')) {
                            path.remove(path.size() - 1);
                            i = save;
                            break;
                        }
                    }
                    int n = 1;
                    Class<?> cls = null;
                    // Tries the shortest prefix first; after a match the for-increment leaves n
                    // one past its length. If five of six names load as a class, n ends at 6 and
                    // one segment remains.
                    for (; n <= path.size() && cls == null; n++) cls = load(String.join(".", path.subList(0, n)));
                    if (cls == null) throw new ClassNotFoundException(String.join(".", path));
                    value = null;
                    staticOf = cls;
                    // Each remaining segment either descends into a nested class or reads a field;
                    // after a field read, the chain continues on that value.
                    for (String segment : path.subList(n - 1, path.size())) {
                        // as in Java, a static field obscures a nested class of the same name (Kotlin's Companion)
                        Class<?> nested = staticOf == null || hasField(staticOf, segment) ? null
                                : load(staticOf.getName() + "$" + segment);
                        if (nested != null) {
                            staticOf = nested;
                            continue;
                        }
                        value = field(staticOf != null ? staticOf : value.getClass(), value, segment);
                        staticOf = null;
                    }
                }
            }
            // Each further ".name" is a call when "(" follows, and a field read otherwise; while
            // staticOf is set, the member is looked up as static, with no target.
            while (eat('.')) {
                String name = ident();
                if (peek('(')) {
                    List<Object> args = args();
                    value = call(staticOf != null ? staticOf : value.getClass(), staticOf != null ? null : value, name, args);
                } else {
                    value = field(staticOf != null ? staticOf : value.getClass(), staticOf != null ? null : value, name);
                }
                staticOf = null;
            }
            // A path that ends at a class yields the Class object itself, so "t =
            // java.lang.String" stores String.class.
            if (staticOf != null) return staticOf;
            return value;
        }

        boolean peek(char c) {
            skip();
            return i < s.length() && s.charAt(i) == c;
        }

        /**
         * Reads a whole dotted name, with no calls, and loads it; used after new and proxy(.
         */
        Class<?> qualifiedClass() throws ClassNotFoundException {
            StringBuilder name = new StringBuilder(ident());
            while (peek('.')) {
                eat('.');
                name.append('.').append(ident());
            }
            Class<?> cls = load(name.toString());
            if (cls == null) throw new ClassNotFoundException(name.toString());
            return cls;
        }

        Object construct() throws Exception {
            Class<?> cls = qualifiedClass();
            List<Object> args = args();
            // Takes the first declared constructor whose parameters fit; the order of these
            // constructors is not fixed, so when two overloads fit, which one runs is not fixed
            // either.
            for (Constructor<?> k : cls.getDeclaredConstructors()) {
                Object[] a = fit(k, args);
                if (a != null) {
                    k.setAccessible(true);
                    return k.newInstance(a);
                }
            }
            throw new NoSuchMethodException("new " + cls.getName() + args);
        }

        List<Object> args() throws Exception {
            if (!eat('(')) throw new IllegalArgumentException("'(' expected");
            List<Object> args = new ArrayList<>();
            // "()" gives an empty list; otherwise the arguments are comma-separated expressions,
            // so they can be nested calls.
            if (eat(')')) return args;
            do {
                args.add(expression());
            } while (eat(','));
            if (!eat(')')) throw new IllegalArgumentException("')' expected at '" + s.substring(i) + "'");
            return args;
        }

        Object literal() {
            skip();
            if (s.charAt(i) == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char c = s.charAt(i);
                    // After a backslash, n and t become newline and tab, and any other character
                    // is kept as is, so \" gives a quote.
                    if (c == '\\') {
                        c = s.charAt(++i);
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
                    }
                    b.append(c);
                }
                i++;
                return b.toString();
            }
            int b = i;
            // The first character is taken unconditionally, so a leading minus is kept.
            i++;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
            String t = s.substring(b, i);
            // The suffix picks the type: 2000L is a Long, 1.5f a Float, 1.5 a Double and -3 an
            // Integer.
            if (t.endsWith("L")) return Long.parseLong(t.substring(0, t.length() - 1));
            if (t.endsWith("f") || t.endsWith("F")) return Float.parseFloat(t);
            if (t.contains(".")) return Double.parseDouble(t);
            return Integer.parseInt(t);
        }
    }

    /**
     * Loads and initializes a class, reading dotted nested names: for a.b.C.D it tries a.b.C.D,
     * then a.b.C$D, then a.b$C$D, and gives null once no dot would remain. A NoClassDefFoundError
     * also counts as not found.
     */
    static Class<?> load(String name) {
        for (String n = name; ; ) {
            try {
                return Class.forName(n, true, UnityRunner.class.getClassLoader());
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                int dot = n.lastIndexOf('.');
                if (dot < 0) return null;
                n = n.substring(0, dot) + "$" + n.substring(dot + 1);
                if (n.indexOf('.') < 0) return null;
            }
        }
    }

    /**
     * Searches declared fields of any visibility on the class and its superclasses; fields
     * declared only in interfaces are not seen.
     */
    static boolean hasField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) if (f.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Reads the first field of that name up the superclass chain, whatever its visibility; a
     * static field is read without a target.
     */
    static Object field(Class<?> cls, Object target, String name) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(Modifier.isStatic(f.getModifiers()) ? null : target);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    static Object call(Class<?> cls, Object target, String name, List<Object> args) throws Exception {
        // Public methods, inherited ones included, come first, then each class's declared methods
        // up the chain, so non-public ones are found as well. The first match on name, on
        // static-ness (static exactly when there is no target) and on fitting arguments is
        // invoked.
        List<Method> all = new ArrayList<>(Arrays.asList(cls.getMethods()));
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) all.addAll(Arrays.asList(c.getDeclaredMethods()));
        for (Method m : all) {
            if (!m.getName().equals(name) || (target == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] a = fit(m, args);
            if (a == null) continue;
            m.setAccessible(true);
            Object r = m.invoke(target, a);
            return m.getReturnType() == void.class ? VOID : r;
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + args);
    }

    /** The arguments converted to the parameter types, or null where they don't fit. */
    static Object[] fit(Executable e, List<Object> args) {
        Class<?>[] types = e.getParameterTypes();
        if (types.length != args.size()) return null;
        Object[] out = new Object[types.length];
        for (int k = 0; k < types.length; k++) {
            Object a = args.get(k);
            Class<?> t = types[k];
            if (a == null) {
                if (t.isPrimitive()) return null;
            } else if (t.isPrimitive() && a instanceof Number num && t != boolean.class && t != char.class) {
                if (a instanceof Double || a instanceof Float) {
                    if (t != double.class && t != float.class) return null;
                }
                a = t == int.class ? (Object) num.intValue() : t == long.class ? (Object) num.longValue()
                        : t == double.class ? (Object) num.doubleValue() : t == float.class ? (Object) num.floatValue()
                        : t == short.class ? (Object) num.shortValue() : (Object) num.byteValue();
            } else if (t == boolean.class ? !(a instanceof Boolean) : !t.isPrimitive() && !t.isInstance(a)) {
                if (!(a instanceof Number num && Number.class.isAssignableFrom(t))) return null;
                a = t == Long.class ? num.longValue() : t == Double.class ? num.doubleValue()
                        : t == Float.class ? num.floatValue() : t == Integer.class ? (Object) num.intValue() : null;
                if (a == null) return null;
            }
            out[k] = a;
        }
        return out;
    }
}
