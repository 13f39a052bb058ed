/*
 * Holds the app's custom map-receive permission name.
 */
package de.galvetix.hornbach;

public final class Manifest {

	public final static class permission {
		
		public final static String MAPS_RECEIVE = "de.galvetix.hornbach.permission.MAPS_RECEIVE";

	}

}
