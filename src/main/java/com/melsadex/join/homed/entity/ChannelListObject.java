/*
 * Only wraps ChannelListItem, a serializable item type that declares no fields.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class ChannelListObject {

    public static class ChannelListItem implements Serializable {
    }
}
