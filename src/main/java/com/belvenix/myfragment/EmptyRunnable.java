/*
 * Does nothing when run. It only keeps a reference to the home fragment.
 */
package com.belvenix.myfragment;

class EmptyRunnable implements Runnable {
    final HomePageFragment host;
    EmptyRunnable(HomePageFragment homePageFragment) {
        host = homePageFragment;
    }

    @Override
                public void run() {
                }
    }
