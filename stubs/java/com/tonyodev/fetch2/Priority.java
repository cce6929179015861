// Stand-in for Fetch's Priority (the library is not served here); every download runs at once.
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
