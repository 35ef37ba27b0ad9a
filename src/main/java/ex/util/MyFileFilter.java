package ex.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files with one extension.
 */
public class MyFileFilter extends FileFilter {
    private final String extension;
    private final String description;

    public MyFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Asks for a file to save to, starting at defaultName. Cancel gives null; a name without the
     * extension gets it.
     */
    public static File getFile(JFileChooser chooser, String defaultName, String extension) {
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultName));
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null;
        File f = chooser.getSelectedFile();
        if (!f.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            f = new File(f.getPath() + "." + extension);
        }
        return f;
    }
}
