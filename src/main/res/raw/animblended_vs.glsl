// blends the positions of two animation frames by uBlendAmount
uniform mat4 uTransform;
uniform float uBlendAmount;
attribute vec4 aPosition;
attribute vec4 aPositionNext;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;

void main() {
	vTexCoord = aTexCoord;
	gl_Position = uTransform * mix(aPosition, aPositionNext, uBlendAmount);
}
