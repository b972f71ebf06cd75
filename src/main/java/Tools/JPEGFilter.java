package Tools;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter filtering .JPG or .jpg type files
 */
class JPEGFilter implements FilenameFilter {

    @Override
    public boolean accept(File f, String s) {
        // ".jpeg" and mixed case such as ".Jpg" are rejected.
        return s.endsWith(".JPG") || s.endsWith(".jpg");
    }
}
