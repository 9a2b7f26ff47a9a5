package com.g.entity;

import java.util.Comparator;

final class DepthComparator implements Comparator
{
    @Override
    public final int compare(final Object o, final Object o2) {
        final SceneNode sceneNode = (SceneNode)o;
        final SceneNode sceneNode2 = (SceneNode)o2;
        // Lower depth sorts first.
        return sceneNode.getDepth() - sceneNode2.getDepth();
    }
}
