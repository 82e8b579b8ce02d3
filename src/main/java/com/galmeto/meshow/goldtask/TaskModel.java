/*
 * Model with no members of its own; it inherits the empty reset from TaskModelBase.
 */
package com.galmeto.meshow.goldtask;

public class TaskModel extends TaskModelBase{
}
