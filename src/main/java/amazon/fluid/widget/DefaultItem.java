/*
 * Declares no members of its own; all behavior comes from StateContainer.
 */
package amazon.fluid.widget;

public class DefaultItem extends StateContainer
{
}
