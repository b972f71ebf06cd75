package Tools;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter filtering .MNG or .mng type files
 */
class MNGFilter implements FilenameFilter {

    @Override
    public boolean accept(File f, String s) {
        // Mixed case such as ".Mng" is rejected.
        return s.endsWith(".mng")|| s.endsWith(".MNG");
    }
}
