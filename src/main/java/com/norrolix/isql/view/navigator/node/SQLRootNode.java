/*
 * Root node of the SQL navigator. It loads its own folder's content through SQLFolderNode, then
 * appends one external folder node for each imported path that still exists as a directory. The
 * imported paths live in a single preference string. getExtFolders splits that string into a new
 * list, importFolder and unImportFolder edit the list, and setExtFolders joins it back, saves the
 * store when it is persistent and refreshes the tree.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.preference.IsqlPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * SQL管理的根节点：本地SQL文件夹的内容，其后是导入的外部文件夹。
 * 导入的文件夹路径保存在首选项isql.navigator.ext_folders中，以File.pathSeparator分隔。
 */
public class SQLRootNode extends SQLFolderNode {

    private static final String EXT_FOLDERS = "isql.navigator.ext_folders"; //$NON-NLS-1$

    public SQLRootNode(ITreeNode parent, File root) {
        super(parent, root);
    }

    @Override
    protected void loadChildren() {
        // Local content is loaded first, so imported folders always follow it.
        super.loadChildren();
        // 已不存在的外部文件夹不显示
        for (String path : getExtFolders()) {
            if (new File(path).isDirectory()) {
                addChild(new SQLFolderNode(this, new File(path), true));
            }
        }
    }

    /**
     * 导入的外部文件夹
     * @return 绝对路径
     */
    public List<String> getExtFolders() {
        List<String> folders = new ArrayList<String>();
        // An unset preference gives an empty string and split yields one empty piece, which is
        // dropped below; doubled separators give empty pieces too. With ':' as separator, "/a::/b"
        // gives [/a, /b].
        for (String path : IsqlPreference.getPreferenceStore().getString(EXT_FOLDERS).split(File.pathSeparator)) {
            if (path.length() > 0) {
                folders.add(path);
            }
        }
        return folders;
    }

    /**
     * 导入外部文件夹并刷新
     * @param folder 文件夹
     * @return 已经导入过时为false
     */
    public boolean importFolder(File folder) {
        List<String> folders = getExtFolders();
        // Matched by absolute path string, so the same folder reached by a differently spelled
        // path counts as new.
        if (folders.contains(folder.getAbsolutePath())) {
            return false;
        }
        folders.add(folder.getAbsolutePath());
        setExtFolders(folders);
        return true;
    }

    /**
     * 取消导入外部文件夹（不删除文件夹）并刷新
     * @param folder 文件夹
     */
    public void unImportFolder(File folder) {
        List<String> folders = getExtFolders();
        // Removing a path that is not in the list changes nothing, but the list is still saved and
        // the tree refreshed.
        folders.remove(folder.getAbsolutePath());
        setExtFolders(folders);
    }

    private void setExtFolders(List<String> folders) {
        IPreferenceStore store = IsqlPreference.getPreferenceStore();
        store.setValue(EXT_FOLDERS, String.join(File.pathSeparator, folders));
        // Only a persistent store is written to disk here; a save failure is printed, and the
        // value in memory and the refresh still stand.
        if (store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) store).save();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reloads the children, which re-reads the preference just written.
        refresh();
    }
}
