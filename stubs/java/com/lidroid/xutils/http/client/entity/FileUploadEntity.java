// Stand-in for the xUtils library, written for this app: a file sent as the request body.
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.FileEntity;

import java.io.File;

public class FileUploadEntity extends FileEntity {

    public FileUploadEntity(File file, String contentType) {
        super(file, contentType);
    }
}
