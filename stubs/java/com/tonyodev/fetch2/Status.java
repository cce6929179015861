// Stand-in for Fetch's Status (the library is not served here).
package com.tonyodev.fetch2;

public enum Status {
    ADDED, QUEUED, DOWNLOADING, COMPLETED, CANCELLED, FAILED, DELETED
}
