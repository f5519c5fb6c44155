package com.handclient.browser;

/**
 * The anchor an upload belongs to. FileUploadController keeps it with the upload; no member of it
 * is read yet.
 */
public class Anchor
{
}
