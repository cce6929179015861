// Stand-in for Fetch's Error (the library is not served here): why a download failed.
package com.tonyodev.fetch2;

public enum Error {
    REQUEST_NOT_SUCCESSFUL, UNKNOWN_IO_ERROR
}
