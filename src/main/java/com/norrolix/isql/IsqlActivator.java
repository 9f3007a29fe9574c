/*
 * Eclipse UI plug-in activator that keeps the running instance in a static field for getDefault
 * and resolves bundle images by this plug-in's id. On start it begins a background load of the
 * Bison state map. It then constructs a NewEditorHandler so that class's static block registers
 * its connect listener, and only then publishes the instance.
 */
package com.norrolix.isql;

import com.norrolix.isql.command.NewEditorHandler;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Isql插件类
 */
public class IsqlActivator extends AbstractUIPlugin {

    /**
     * 插件id
     */
    public static final String PLUGIN_ID = "com.norrolix.isql"; //$NON-NLS-1$

    /**
     * 插件实例
     */
    private static IsqlActivator plugin;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
     * )
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The load runs on its own thread, so start returns without waiting for the map to finish
        // loading.
        loadBisonData();
        // 加载NewEditorHandler类，注册其会话监听(连接时自动打开编辑器)
        new NewEditorHandler();
        // Assigned last, so getDefault returns null until both setup steps above have run.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
     * )
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop so getDefault reports null while the platform shuts the
        // plug-in down.
        plugin = null;
        super.stop(context);
    }

    /**
     * 返回插件实例
     * 
     * @return 插件实例
     */
    public static IsqlActivator getDefault() {
        return plugin;
    }

    /**
     * 取得图形描述
     * 
     * @param path
     *            图片路径
     * @return 图形描述
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * 在后台线程中预先加载Bison内部数据。
     */
    private static void loadBisonData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            	// The returned map is discarded; only the loading side effect matters here.
            	BisonUtil.getBisonStateMap();
            }
        });

        thread.start();
    }
}
