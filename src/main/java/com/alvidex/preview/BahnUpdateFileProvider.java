/*
 * Empty subclass of AndroidX FileProvider, giving the app its own provider class.
 */
package com.alvidex.preview;

import androidx.core.content.FileProvider;

public final class BahnUpdateFileProvider extends FileProvider {
}
