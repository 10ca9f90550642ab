/*
 * Quality tiers. prepareConfig gives every tier except DEPEND_SCREEN_SIZE a fixed size and bit
 * rate.
 */
package app.recorder;

public enum RecordQuality 
{
	FLOW, 
	STANDARD, 
	HIGH, 
	XHIGH, 
	DEPEND_SCREEN_SIZE;
}
