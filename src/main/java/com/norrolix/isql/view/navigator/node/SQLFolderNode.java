/*
 * Shows a file-system directory as a navigator tree node whose children are its subdirectories, as
 * nested folder nodes, and its .sql files, as file nodes. loadChildren turns nodeObject, a File or
 * a String path, into a directory and adds folders before files. It passes the ext flag down, so a
 * whole loaded subtree shares it. The flag gives top-level folders under SQLRootNode their own
 * icon and keeps getAdapter from making workspace resources. getAdapter turns the node's full path
 * into a File, a String or a linked IFolder inside a fixed-name workspace project, which it
 * creates and opens if missing.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.gui.navigator.node.FolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class SQLFolderNode extends FolderNode {

    /**
     * Marks a folder imported from outside the workspace; loadChildren copies it to each child
     * folder node.
     */
    private boolean ext = false;
    
    public SQLFolderNode(ITreeNode parent) {
        this(parent, null);
    }
    
    public SQLFolderNode(ITreeNode parent, Object nodeObject) {
        this(parent, nodeObject, false);
    }
    
    public SQLFolderNode(ITreeNode parent, Object nodeObject, boolean ext) {
        super(parent, nodeObject);
        this.ext = ext;
    }

    public boolean isExt() {
        return ext;
    }

    public void setExt(boolean ext) {
        this.ext = ext;
    }

    @Override
    public String getText() {
        String text = super.getText();
        // The fallback casts nodeObject to File, so a node built from a String path must have
        // super.getText() return non-empty text.
        if (StringUtil.isEmpty(text)) {
            text = ((File)nodeObject).getAbsolutePath();
        }
        return text;
    }

    protected void loadChildren() {
        if (nodeObject == null) {
            return;
        }
        File folder = null;
        if (nodeObject instanceof File) {
            folder = (File)nodeObject;
        } else if (nodeObject instanceof String) {
            folder = new File((String)nodeObject);
        }
        if (folder != null && folder.exists()) {
            // listFiles gives null when the path is not a readable directory; the node then simply
            // has no children.
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            
            // 先加目录
            for (File file : files) {
                if (file.isDirectory()) {
                    addChild(new SQLFolderNode(this, file, this.ext));
                }
            }
            
            // 再加文件
            for (File file : files) {
                if (file.isFile() && loadFile(file)) {
                    addChild(new SQLFileNode(this, file));
                }
            }
        }
    }
    
    protected boolean loadFile(File file) {
        // Matching is case-insensitive: "Query.Sql" becomes "QUERY.SQL" and is accepted;
        // subclasses can override this to change the filter.
        String name = StringUtil.trimToEmpty(file.getName()).toUpperCase();
        if (name.endsWith(".SQL")) {
             return true;
        } 
        return false;
    }

    @Override
    public String getCollapseImage() {
        // Only a folder directly under the root gets the imported-folder icon; deeper imported
        // folders use the default one.
        if(ext && getParent() instanceof SQLRootNode) {
            return Images.FOLDER_EXT;
        }
        return super.getCollapseImage();
    }

    public String getExpandImage() {
        return getCollapseImage();
    }


    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // A null path skips every special case and leaves the lookup to the platform adapter
        // manager.
        String localPath = getFullPath();
        if (localPath != null) {
            if (adapter == File.class) {
                return new File(localPath);
            } 
            if (adapter == String.class) {
                return localPath;
            }
            if (adapter == IFolder.class || adapter == IResource.class) {
                IFolder folder = null;
                // An imported folder lies outside the workspace and has no folder resource.
                if(this.ext) {
                    return folder;
                }
                // The node's relative path becomes a path inside the fixed-name project, which is
                // created and opened on first use.
                String workspacePath = getRelativePath();
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dummy");
                try{
                    if (! project.exists()) {
                        project.create(null);
                        project.open(null);
                    }
                    folder = project.getFolder(new Path(workspacePath));
                    // Refreshing first keeps isLinked() in step with what is on disk.
                    folder.refreshLocal(IResource.DEPTH_ONE, null);
                    // A link to the real directory is made only for a node attached to a tree;
                    // REPLACE lets it overwrite an existing location.
                    if (getTree() != null && (! folder.isLinked())) {
                        folder.createLink(new File(localPath).toURI(), IResource.REPLACE, null);
                    }
                } catch (CoreException e) {
                    // On failure the trace is printed and whatever folder handle was reached,
                    // possibly null, is still returned.
                    e.printStackTrace();
                }
                return folder;
            } 
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
