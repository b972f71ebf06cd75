/*
 * Shares one instance each of the .mng and .jpg file name filters for use when listing
 * directories.
 */
package Tools;

public abstract class CustomFilters {

	public final static MNGFilter mngFilter = new MNGFilter();
	public final static JPEGFilter jpegFilter = new JPEGFilter();
	
}
