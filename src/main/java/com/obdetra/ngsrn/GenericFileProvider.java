/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.obdetra.ngsrn;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
