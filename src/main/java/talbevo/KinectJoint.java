package talbevo;

public class KinectJoint {

	/** Skeletal Points */
	public float x,y,z;
	public int sx, sy;

	/**
	 * KinectJoint
	 * @param x real world x
	 * @param y real world y
	 * @param z real world z
	 * @param sx screen point x
	 * @param sy screen point y
	 * */
	public KinectJoint(float x, float y, float z, int sx, int sy) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.sx = sx;
		this.sy = sy;
	}
	/**
	 * KinectJoint
	 * */
	public KinectJoint() {
		// Both world and screen coordinates start at zero, so an unreported joint reads as the
		// origin.
		this(0, 0, 0, 0, 0);
	}
}
