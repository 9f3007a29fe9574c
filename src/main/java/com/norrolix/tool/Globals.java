/*
 * Static constants for the tool: the install directory, resolved once when the class loads, plus
 * fixed flags, SQL file dialog filters and charset names indexed by server charset number.
 */
package com.norrolix.tool;

/**
 * 工具的全局常量：安装目录、SQL文件过滤器、字符集名称与产品标志。
 */
public final class Globals {

    /**
     * 安装目录：取环境变量DM_HOME，没有时取同名系统属性，都没有时为当前工作目录。
     */
    public static final String DM_HOME = initDmHome();

    /**
     * 是否为DM8产品（提供预编译等选项）
     */
    public static final boolean DM8 = true;

    /**
     * 是否为保密版本（窗口标题不显示用户名）
     */
    public static final boolean BMJ = false;

    /**
     * 打开SQL文件对话框的过滤器名称
     */
    public static final String[] SQL_FILE_FILTER_NAMES = { "SQL (*.sql)", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * 打开SQL文件对话框的过滤器扩展名，与名称一一对应
     */
    public static final String[] SQL_FILE_FILTER_EXTENSIONS = { "*.sql", "*.*;*" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * 服务器字符集编号对应的Java字符集名称：0为GB18030，1为UTF-8，2为EUC-KR
     */
    public static final String[] CHARSET_NAME_ARR_JAVA = { "GB18030", "UTF-8", "EUC-KR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private Globals() {
    }

    /**
     * 读取安装目录。
     * @return 安装目录
     */
    private static String initDmHome() {
        // The environment variable takes precedence over a system property of the same name.
        String home = System.getenv("DM_HOME"); //$NON-NLS-1$
        // A blank value counts as missing, so a variable set to spaces falls through to the system
        // property.
        if (home == null || home.trim().length() == 0) {
            home = System.getProperty("DM_HOME"); //$NON-NLS-1$
        }
        if (home == null || home.trim().length() == 0) {
            // Last fallback: the process working directory.
            home = System.getProperty("user.dir"); //$NON-NLS-1$
        }
        return home;
    }
}
