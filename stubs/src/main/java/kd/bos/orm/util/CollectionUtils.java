// Stand-in for the platform: collection helpers.
package kd.bos.orm.util;

/** Collection helpers: those of kd.bos.util. */
public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
