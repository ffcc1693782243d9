package com.renlalia.iap;

/**
 * Names that googleIAP and the game's Unity scripts share.
 */
public class InAppDefine
{
	/** The method of the Setup game object that gets every googleIAP reply. */
	public static final String CALL_FUNCTION_NAME = "OnInAppResult";
}
