/*
 * Starts a fresh home data load task on the host fragment each time it is run.
 */
package com.belvenix.myfragment;

class BannerStartRunnable implements Runnable {
    final HomePageFragment host;
    BannerStartRunnable(HomePageFragment homePageFragment) {
       host = homePageFragment;
    }

    @Override
    public void run() {
        host.new HomeLoadTask().execute(new Boolean[0]);
    }
}
