/*
 * Process-wide singleton that resolves component instances through the current PackageScanner,
 * drives server startup and lazily builds three shared thread pools. Startup has two phases:
 * serverStarting registers listeners and logging once, then serverStartAfter starts the job
 * daemon, the RPC server and, when not on the online server, a test runner. Any startup failure
 * goes to LogService. Interfaces and abstract classes resolve to the first implementation found,
 * concrete classes go straight to the scanner. The pools share one lock and are each created on
 * first use.
 */
package com.mirifen.repertory.channel.utils;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.http.DynamicRegister;
import com.mirifen.repertory.channel.utils.quartzDaemon.Daemon;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobDaemonInitConfig;
import com.beltabex.global.base.test.TestRun;
import com.beltabex.global.base.web.rpc.RpcServer;
import com.beltabex.global.base.web.rpc.cache.ServiceCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;

public class Global{
    public static Configuration getConfig(){
        // putAll runs after the Enable config is loaded, so keys from GlobalConfig override Enable
        // keys of the same name.
        Configuration config = new Configuration(Enable.getConfig(Enable.global));
        config.putAll(Tools.clone(GlobalConfig.get()));
        return config;
    }

    public ServiceCache getServiceCache(){
        return getInstance(ServiceCache.class);
    }

    private Server server;
    private final Object lock = new Object();
    private ExecutorService smallPool;
    private ExecutorService smallPoolOften;
    private ExecutorService syncPool;
    private static Global global = new Global();

    public static Global get(){
        return global;
    }
    /**
     * Every reflection failure is printed and null is returned, so callers must null-check the
     * result.
     */
    public <T> T newInstances(Class<T> t, List<?> params){
        try {
            return getPackageScanner().newInstances(t,params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }
    public <T> T getInstance(Class<T> t){
        PackageScanner packageScanner = getPackageScanner();
        if(t == null || packageScanner == null) {
            return null;
        }
        // Interfaces and abstract classes cannot be fetched directly; the first implementation
        // found is returned, or null when there is none.
        if(isAbstract(t)){
            List<T> ts = findImpl(t);
            return ts.isEmpty()? null: ts.get(0);
        }
        return packageScanner.get(t);
    }
    public PackageScanner getPackageScanner(){
        return PackageScanner.peek();
    }
    public <T> List<T> findType(Class<T> t){
        return getPackageScanner().findType(t);
    }
    public <T> List<T> findImpl(Class<T> t){
        return getPackageScanner().findImpl(t);
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }
    private boolean isRunStaring = false;
    /**
     * The synchronized method together with the isRunStaring flag makes the registration run once,
     * even when called repeatedly or from several threads.
     */
    public synchronized void serverStarting(){
        if(isRunStaring) return;
        isRunStaring = true;
        DynamicRegister.getRegister().registerListener();
        DynamicRegister.getRegister().registerLog();
    }
    public void serverStartAfter(){
        try {
            // All three starts share one try, so a throw from the daemon start skips the RPC
            // server and the test runner.
            getInstance(Daemon.class).start(new JobDaemonInitConfig());
            getInstance(RpcServer.class).start();
            if(!Tools.isOnlineServer()){
                getInstance(TestRun.class).start();//非线上服务器启动测试
            }
        } catch (Throwable e) {
            LogService.getService().addErrLog(e,"启动异常",e+"");
            e.printStackTrace();
        }
    }
    /**
     * The queue is unbounded, so once the 5 core threads are busy, further tasks wait in the queue
     * instead of adding threads up to 30.
     */
    public ExecutorService getThreadPoolSmall() {
        // Double-checked: the unlocked read skips the lock once the pool exists, and the locked
        // re-check stops two threads from both creating it.
        if(smallPool == null){
            synchronized (lock){
                if(smallPool == null){
                    smallPool = new ThreadPoolExecutor(5, 30,
                            5L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                }
            }
        }
        return smallPool;
    }
    /**
     * Same pattern with 20 core threads; the unbounded queue likewise keeps it at 20 running
     * threads.
     */
    public ExecutorService getThreadPoolSmallOften() {
        if(smallPoolOften == null){
            synchronized (lock){
                if(smallPoolOften == null){
                    smallPoolOften = new ThreadPoolExecutor(20, 50,
                            3L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                }
            }
        }
        return smallPoolOften;
    }
    /**
     * With no core threads and a SynchronousQueue, each task needs a free or new thread, up to 50.
     * Idle threads end after 60 seconds, and a 51st concurrent task is rejected by the default
     * policy.
     */
    public ExecutorService getThreadPoolSync() {
        if(syncPool == null){
            synchronized (lock){
                if(syncPool == null){
                    syncPool = new ThreadPoolExecutor(0, 50,
                            60L, TimeUnit.SECONDS, new SynchronousQueue());
                }
            }
        }
        return syncPool;
    }

    /**
     * True for interfaces and abstract classes, the types that getInstance resolves through
     * findImpl.
     */
    private boolean isAbstract(Class cl){
        int modifier = cl.getModifiers();
        return Modifier.isInterface(modifier) || Modifier.isAbstract(modifier);
    }
}
