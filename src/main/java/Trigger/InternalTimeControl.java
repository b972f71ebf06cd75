package Trigger;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

/**
 * Time control class used to re-enable the trigger and trigger control
 * after the repop cycle has elapsed.
 *
 */
class InternalTimeControl extends AbstractControl
{

    private final float cycleTiming;
    private float cycle;

    public InternalTimeControl( float cycleTiming )
    {
        this.cycleTiming = cycleTiming;
        // cycle counts down from cycleTiming and is reset to it after each repop.
        this.cycle = cycleTiming;
    }

    /**
     * Only called if enabled
     * @param tpf 
     */
    @Override
    protected void controlUpdate( float tpf )
    {
        // With a cycle of zero or less this never counts down, so nothing is re-enabled.
        if( cycleTiming > 0 )
        {
            cycle -= tpf;
            // Example: with cycleTiming 5 and tpf 0.016, it fires after 313 frames. The spatial
            // must be a PowerUp, because its control is re-armed and it is shown again.
            if( cycle < 0 )
            {
                cycle = cycleTiming;
                setEnabled( false );
                ((PowerUp)spatial).getControl().setEnabled( true );
                ((PowerUp)spatial).getControl().setActive( true );
                ((PowerUp)spatial).setCullHint( Spatial.CullHint.Dynamic );
            }
        }
    }

    /**
     * Only called if enabled
     * @param renderManager
     * @param vp 
     */
    @Override
    protected void controlRender( RenderManager renderManager, ViewPort vp )
    {
    }

    public float getTimeLeft()
    {
        return cycle;
    }

    public void setTimeLeft( float timeLeft )
    {
        this.cycle = timeLeft;
    }

    public float getCycleTiming()
    {
        return cycleTiming;
    }

}
