/*
 * A keyframe of view transform values (position, alpha, three rotations and two scales) tied to a
 * Step position. getProperty blends this keyframe toward a later one at a given step and returns a
 * new instance. Alpha and scale are clamped to 0..1, and position and angles are not. The later
 * keyframe and the step are kept in fields during the call so the helpers can read them.
 */
package net.elleria.camilibrary;

/////////////////////////////////////////////
public class CLFlowProperty {
	//*******************************************
	public float Step;
	public float PosX;
	public float PosY;
	public float Alpha;
	public float AngleX;
	public float AngleY;
	public float AngleZ;
	public float ScaleX;
	public float ScaleY;
	//*******************************************
	private CLFlowProperty prMax;
	private float nowSt;
	//*******************************************
	public CLFlowProperty()
	{
		AngleX = AngleY = AngleZ = 0;
		Alpha = ScaleX = ScaleY = 1;
		Step = PosX = PosY = 0;
	}
	public CLFlowProperty(float[] pr)
	{
		setProperties(pr);
	}
	//*******************************************
	private float calcLinear(float st, float nd)
	{
		// Linear interpolation between this keyframe and prMax by the current step; equal Steps
		// give the start value instead of dividing by zero.
		float mm = prMax.Step - Step;
		if (mm == 0) return st;
		// Example: Step 0, prMax.Step 2, st 0, nd 10, nowSt 0.5 gives 0 + 10 / 2 * 0.5 = 2.5.
		return st + (nd - st) / mm * (nowSt - Step);
	}
	/**
	 * Clamps the blend to 0..1, so a scale keyframe above 1 cannot enlarge a view.
	 */
	private float calcLimit(float st, float nd)
	{
		float v = calcLinear(st, nd);
		if (v <= 0) return 0;
		if (v >= 1) return 1;
		return v;
	}
	//*******************************************
	public void setProperties(float[] pr)
	{
		// The array order is step, x, y, alpha, angle x, y, z, scale x, y, and it needs at least
		// nine elements.
		Step = pr[0];
		PosX = pr[1];
		PosY = pr[2];
		Alpha = pr[3];
		AngleX = pr[4];
		AngleY = pr[5];
		AngleZ = pr[6];
		ScaleX = pr[7];
		ScaleY = pr[8];
	}
	public void setPos(float x, float y)
	{
		PosX = x;
		PosY = y;
	}
	public void setAlpha(float al)
	{
		Alpha = al;
	}
	public void setAngle(float ax, float ay, float az)
	{
		AngleX = ax;
		AngleY = ay;
		AngleZ = az;
	}
	public void setScale(float sx, float sy)
	{
		ScaleX = sx;
		ScaleY = sy;
	}
	//*******************************************
	public CLFlowProperty getProperty(CLFlowProperty pr, float st)
	{
		CLFlowProperty pc = new CLFlowProperty();
		
		// Both fields must be set before any calc call below. The result's Step stays 0.
		prMax = pr;
		nowSt = st;
		
		pc.PosX = calcLinear(PosX, prMax.PosX);
		pc.PosY = calcLinear(PosY, prMax.PosY);
		pc.Alpha = calcLimit(Alpha, prMax.Alpha);
		pc.AngleX = calcLinear(AngleX, prMax.AngleX);
		pc.AngleY = calcLinear(AngleY, prMax.AngleY);
		pc.AngleZ = calcLinear(AngleZ, prMax.AngleZ);
		pc.ScaleX = calcLimit(ScaleX, prMax.ScaleX);
		pc.ScaleY = calcLimit(ScaleY, prMax.ScaleY);
		
		return pc;
	}
	//*******************************************
}
///////////////////////////////////////////// end of class
