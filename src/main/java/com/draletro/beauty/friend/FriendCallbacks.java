/*
 * Two interfaces that add no members: ContactListener extends Starter; ContactView is a ViewBinder
 * over ContactListener.
 */
package com.draletro.beauty.friend;

import com.draletro.beauty.callback.Starter;
import com.draletro.beauty.callback.ViewBinder;

public class FriendCallbacks {

    public interface ContactListener extends Starter {

    }

    public interface ContactView extends ViewBinder<ContactListener> {

    }
}
