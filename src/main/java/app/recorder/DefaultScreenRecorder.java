/*
 * Abstract recorder base whose constructor passes a null Context to ScreenRecorder.
 */
package app.recorder;

public abstract class DefaultScreenRecorder extends ScreenRecorder  
{
	protected DefaultScreenRecorder()  
	{
		super(null); 
	}
}
