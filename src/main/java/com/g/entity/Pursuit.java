package com.g.entity;

import com.g.screen.GameObject;

/** Skill 11: the hero vanishes and, when countdown runs out, reappears beside target and uses skill on it. */
public final class Pursuit {
	public Unit2 skill;
	public GameObject target;
	public int countdown = 20;

	public Pursuit(final Unit2 skill, final GameObject target) {
		this.skill = skill;
		this.target = target;
	}
}
