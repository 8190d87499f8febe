package com.selterel.morph;

/**
 * Read-only access to a form's action animation clips.
 */
public interface ActionClipSource
{
	/** Clip key for the given action slot. */
	String actionClip(int slot);
}
