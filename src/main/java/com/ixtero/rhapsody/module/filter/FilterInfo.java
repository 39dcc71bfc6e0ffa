package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.module.ComponentInfo;

/** Information for a {@link Filter}.
 *
 */
public interface FilterInfo extends ComponentInfo
{
   /** Returns the route for the filter.
    *
    * @return the route
    */
   public RouteInfo getRoute();
}
