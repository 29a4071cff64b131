/*
 * InputStream that implementations must also give a prefetch step.
 */
package app.partition;

import java.io.InputStream;

public abstract class SourceStream extends InputStream {

	public abstract void prefetch();

}
