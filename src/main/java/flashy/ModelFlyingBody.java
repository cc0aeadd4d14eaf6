/*
 * Builds a model from an array of ModelPart pieces and draws them each frame. The constructor
 * creates each part with a texture offset, then sizes every box from four shared integers i, j, k
 * and l, so the pieces stay aligned when one of them changes. Last, it fixes the rotation angles
 * that turn the pieces into place. On each render call, one part's Y rotation point is recomputed
 * from ageInTicks before the parts are drawn in index order at the given scale.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ModelFlyingBody extends BaseModel{
	
	private static final long lookupKey = CachedNode.combine(0xe142a711ffd7ac93L ^ 0x931a755ef2478d02L, 0x2490dfca7852e3a6L ^ 0x21d12c7b963835e1L, MethodHandles.lookup().lookupClass()).findNext(0x7f040f349d664f1eL ^ 0x7f04ab136d546f2aL);
	public ModelPart[] parts = new ModelPart[(int)(-986093718L ^ -986093715L)];
	
	@Override
	public void render(final Entity entity, final float limbSwing, final float limbSwingAmount, final float ageInTicks, final float netHeadYaw, final float headPitch, final float scale) {
	    // The value is set fresh on every call, not added to, so it depends only on ageInTicks: at
	    // ageInTicks 0 the point is 4.0, and at 10 it is -6.0.
	    this.parts[(int)(1613685948L ^ 1613685945L)].rotationPointY = 4.0F - ageInTicks;
	    // Each index the loop reaches must have been filled by the constructor, or render throws a
	    // NullPointerException.
	    for (int i = (int)(-1120305255L ^ -1120305255L); i < (int)(499922566L ^ 499922560L); i++) {
	      this.parts[i].render(scale);
	    }
	  }
	
	public ModelFlyingBody() {
		
		// Each part is created here with only its owner and a texture offset; boxes are added
		// below, once the shared sizes are defined.
		this.parts[(int)(1420974465L ^ 1420974465L)] = new ModelPart(this, (int)(-1159963285L ^ -1159963285L), (int)(1621966479L ^ 1621966469L));
	    this.parts[(int)(-1628240020L ^ -1628240019L)] = new ModelPart(this, (int)(1151422747L ^ 1151422747L), (int)(57467895L ^ 57467895L));
	    this.parts[(int)(-123183356L ^ -123183354L)] = new ModelPart(this, (int)(-845805072L ^ -845805072L), (int)(-731470410L ^ -731470410L));
	    this.parts[(int)(-1941473501L ^ -1941473504L)] = new ModelPart(this, (int)(-325601543L ^ -325601543L), (int)(-1963387714L ^ -1963387714L));
	    this.parts[(int)(-1659564537L ^ -1659564541L)] = new ModelPart(this, (int)(589161067L ^ 589161067L), (int)(-646619600L ^ -646619600L));
	    this.parts[(int)(-1112197149L ^ -1112197146L)] = new ModelPart(this, (int)(1092492664L ^ 1092492628L), (int)(-1446331070L ^ -1446331064L));
	    
        // i and k size the first box and feed the origins and sizes of the others, j is the height
        // of the later boxes, and l is the Y rotation point that every part uses.
        final int i = (int)(-1428135985L ^ -1428135973L), j = (int)(-1162656333L ^ -1162656325L), k = (int)(2064543135L ^ 2064543119L), l = (int)(-927179053L ^ -927179049L);
        // A negative fraction of the size is used as the origin, so the box lies around its
        // rotation point rather than starting at it; integer division truncates, so an odd size
        // puts the box off centre by half a unit.
        this.parts[(int)(2025892670L ^ 2025892670L)].addBox(-i / (int)(1053241071L ^ 1053241069L), -k / (int)(-506029850L ^ -506029852L), -1.0F, i, k, (int)(1373893094L ^ 1373893092L), 0.0F);
        this.parts[(int)(-1087863741L ^ -1087863741L)].setRotationPoint(0.0F, l, 0.0F);

        // This box is placed like the first one, but its origin is moved inward and its size
        // shrunk by fixed amounts taken from the same i and k.
        this.parts[(int)(-1485165398L ^ -1485165393L)].addBox(-i / (int)(-33596128L ^ -33596126L) + (int)(1994278866L ^ 1994278867L), -k / (int)(1259170561L ^ 1259170563L) + (int)(2082470212L ^ 2082470213L), -1.0F, i - (int)(-1083080180L ^ -1083080178L), k - (int)(1752836979L ^ 1752836977L), (int)(1008668132L ^ 1008668133L), 0.0F);
        this.parts[(int)(-266130646L ^ -266130641L)].setRotationPoint(0.0F, l, 0.0F);

        // A Y origin of -j minus a constant makes this box extend j units upward, ending just
        // above its rotation point; the next boxes use the same shape.
        this.parts[(int)(1004721531L ^ 1004721530L)].addBox(-i / (int)(-900647976L ^ -900647974L) + (int)(-1502819917L ^ -1502819919L), -j - (int)(1233320722L ^ 1233320723L), -1.0F, i - (int)(-1603844610L ^ -1603844614L), j, (int)(330077743L ^ 330077741L), 0.0F);
        // The side pieces get their rotation points at the negative X, positive X, negative Z and
        // positive Z edges, all derived from i and k so they follow a resize.
        this.parts[(int)(1198669801L ^ 1198669800L)].setRotationPoint(-i / (int)(241650422L ^ 241650420L) + (int)(-620279638L ^ -620279637L), l, 0.0F);

        this.parts[(int)(2096929332L ^ 2096929334L)].addBox(-i / (int)(1856467397L ^ 1856467399L) + (int)(-949972824L ^ -949972822L), -j - (int)(-1755037986L ^ -1755037985L), -1.0F, i - (int)(-1559336431L ^ -1559336427L), j, (int)(1375487599L ^ 1375487597L), 0.0F);
        this.parts[(int)(534869784L ^ 534869786L)].setRotationPoint(i / (int)(-347831277L ^ -347831279L) - (int)(-1384986671L ^ -1384986672L), l, 0.0F);

        this.parts[(int)(721053236L ^ 721053239L)].addBox(-i / (int)(-268351524L ^ -268351522L) + (int)(1339330111L ^ 1339330109L), -j - (int)(1232678644L ^ 1232678645L), -1.0F, i - (int)(-1381091654L ^ -1381091650L), j, (int)(1745844133L ^ 1745844135L), 0.0F);
        this.parts[(int)(990514224L ^ 990514227L)].setRotationPoint(0.0F, l, -k / (int)(-189558336L ^ -189558334L) + (int)(-1658616859L ^ -1658616860L));

        this.parts[(int)(974522461L ^ 974522457L)].addBox(-i / (int)(14569284L ^ 14569286L) + (int)(-437282465L ^ -437282467L), -j - (int)(1566135654L ^ 1566135655L), -1.0F, i - (int)(-1073756827L ^ -1073756831L), j, (int)(861527271L ^ 861527269L), 0.0F);
        this.parts[(int)(2057354192L ^ 2057354196L)].setRotationPoint(0.0F, l, k / (int)(-1590019826L ^ -1590019828L) - (int)(1150712663L ^ 1150712662L));
        // Angles are in radians: 1.5707964 is a quarter turn, 3.1415927 a half turn and 4.712389
        // three quarters, so each side piece gets its own turn about Y.
        this.parts[(int)(-696767671L ^ -696767671L)].rotateAngleX = 1.5707964F;
        this.parts[(int)(1969781875L ^ 1969781874L)].rotateAngleY = 4.712389F;
        this.parts[(int)(-488502189L ^ -488502191L)].rotateAngleY = 1.5707964F;
        this.parts[(int)(1816093698L ^ 1816093697L)].rotateAngleY = 3.1415927F;
        // This piece is tipped a quarter turn the other way about X from the first part.
        this.parts[(int)(1764430109L ^ 1764430104L)].rotateAngleX = -1.5707964F;
	}
	
}
