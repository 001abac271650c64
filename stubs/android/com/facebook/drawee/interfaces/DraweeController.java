// Stand-in for Fresco's DraweeController: what a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
