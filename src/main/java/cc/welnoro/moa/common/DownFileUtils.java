package cc.welnoro.moa.common;

/**
 * 文件下载工具：即 com.velvovel.base.util.DownFileUtils（下载文件并用PDF阅读器打开），以本包的名字使用
 */
public class DownFileUtils extends com.velvovel.base.util.DownFileUtils {
}
