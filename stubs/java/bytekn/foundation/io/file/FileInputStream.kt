// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its input stream type.
package bytekn.foundation.io.file

import java.io.FilterInputStream
import java.io.InputStream

open class FileInputStream(input: InputStream) : FilterInputStream(input)
