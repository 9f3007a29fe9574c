/*
 * Reports JVM heap limits taken from Runtime.
 */
package com.norrolix.tool;

/**
 * 运行环境信息：虚拟机内存。
 */
public final class Environment {

    /**
     * 虚拟机可用的最大内存，单位字节
     */
    public static final long maxMemory = Runtime.getRuntime().maxMemory();

    private Environment() {
    }

    /**
     * 取得还能分配的内存：最大内存减去已用内存，单位字节。
     * @return 可分配内存
     */
    public static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free; max minus used also counts heap not yet claimed: max 1024
        // MB, total 512 MB and free 200 MB give 1024 - 312 = 712 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
