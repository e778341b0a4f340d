// Stand-in for the xUtils library, written for this app: a failed database operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
