/*
 * Holds one tracked skeleton: an id and twenty named joints, each starting as a zeroed
 * KinectJoint. KinectClient.build makes two of these per frame and overwrites only the joints
 * named in the stream, so any joint left unnamed reads as zeros.
 */
package talbevo;

public class KinectUser {

	/** User Skeleton - (Standing) */
	public KinectJoint Head, ShoulderCenter, ShoulderLeft, ShoulderRight, ElbowLeft, ElbowRight,
	WristLeft, WristRight, HandLeft, HandRight, Spine, HipCenter, HipLeft, HipRight,
	KneeLeft, KneeRight, AnkleLeft, AnkleRight, FootLeft, FootRight;

	/** User Identification */
	public int id;

	/**
	 * KinectUser
	 * @param id
	 * */
	public KinectUser( int id ) {
		this.id = id;

		// Each joint must exist here, because writeJoint writes into the existing object and does
		// not create a new one.
		Head 			= new KinectJoint();
		ShoulderCenter 	= new KinectJoint();
		ShoulderLeft  	= new KinectJoint();
		ShoulderRight 	= new KinectJoint();
		ElbowLeft		= new KinectJoint();
		ElbowRight   	= new KinectJoint();
		WristLeft    	= new KinectJoint();
		WristRight   	= new KinectJoint();
		HandLeft	 	= new KinectJoint();
		HandRight    	= new KinectJoint();
		Spine 	   	 	= new KinectJoint();
		HipCenter    	= new KinectJoint();
		HipLeft      	= new KinectJoint();
		HipRight     	= new KinectJoint();
		KneeLeft     	= new KinectJoint();
		KneeRight    	= new KinectJoint();
		AnkleLeft    	= new KinectJoint();
		AnkleRight   	= new KinectJoint();
		FootLeft     	= new KinectJoint();
		FootRight    	= new KinectJoint();
	}
	/**
	 * KinectUser
	 * */
	public KinectUser() {
		// A user with no <User> line in the frame keeps this id of 0.
		this(0);
	}
}
