/*
 * Marker interface that declares no methods, in the mvp view package.
 */
package com.jalralin.mvp.view;

public interface TouchEnabled
{
}
