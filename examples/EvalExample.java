/*
 * Compiles package shop from examples/evalsrc into directory out, then compiles each expression
 * into its own class in memory and runs it against the classes just built. JavaBuilder gets its
 * class path, source path and output directory before make runs. Each expression gets a fresh
 * in-memory store and the class name Eval plus its index. If compiling fails, the error is printed
 * and the loop moves on. Otherwise the class is loaded from the stored bytes, instantiated, and
 * its eval method is invoked with an EvalSupport over the loader of out. closeGraph runs once,
 * after all expressions.
 */
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import oracle.ojc.frontend.JavaBuilder;
import oracle.ojc.frontend.JavaCompiler;
import oracle.ojc.interfaces.IdeEnv;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.loader.ByteArrayClassLoader;
import oracle.ojc.loader.EvalSupport;
import oracle.ojc.storage.ByteArrayStore;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.storage.SystemLog;
import oracle.ojc.storage.ZipDir;

/** Builds package shop of examples/evalsrc into out with JavaBuilder, then
 *  evaluates expressions (the arguments, or three of its own) in the scope
 *  of class shop.Shop over the live classes and objects built.
 */
public class EvalExample {
    public static void main(String[] args) throws Exception {
        JavaBuilder b = new JavaBuilder(new IdeEnv() {
                public String getProperty(String key) { return null; }
            }, new JavaCompiler(), new SystemLog("UTF-8"));
        File out = new File("out");
        // the class-library stand-in in the jar, and the classes built
        b.classPath(new Storage[] { new ZipDir(new File("target/ojc.jar")), new PlainFile(out) });
        b.sourcePath(new Storage[] { new PlainFile(new File("examples/evalsrc")) });
        b.outDir(out.getPath());
        b.make(null, new String[] { "shop" }, null, null, null, null, true);

        // Reads the classes that make wrote to out, so eval sees the built Shop.
        ClassLoader live = new URLClassLoader(new URL[] { out.toURI().toURL() });
        String[] exprs = args.length > 0 ? args : new String[] {
            "total * 2 + main.stock[2]", "prices[1] * 2", "main.owner + \" sells \" + prices.length" };
        for (int i = 0; i < exprs.length; i++) {
            ByteArrayStore mem = new ByteArrayStore(null, "mem");
            mem.mkdir();
            String id = "Eval" + i;
            // A non-null result is the error message; on success the class file is read back from
            // mem as id plus ".class".
            String error = b.compileExpression(exprs[i], "shop.Shop", id, null, 0, mem);
            if (error != null) {
                System.out.println(exprs[i] + ": " + error);
                continue;
            }
            ByteArrayClassLoader loader = new ByteArrayClassLoader();
            loader.add(id, mem.open(id + ".class").read());
            Object e = loader.loadClass(id).getConstructor(new Class[0]).newInstance(new Object[0]);
            Method eval = e.getClass().getMethod("eval", new Class[] { Object.class });
            System.out.println(exprs[i] + " = " + eval.invoke(e, new Object[] { new EvalSupport(live) }));
        }
        b.closeGraph(null, null);
    }
}
